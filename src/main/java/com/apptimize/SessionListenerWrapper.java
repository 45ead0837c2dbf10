/*
 * Wraps a listener so that each lifecycle call is posted to the handler and runs later on that
 * handler's looper, in the order posted; the caller returns without waiting for the listener.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Hands ForegroundTracker's calls on to a listener through the session's handler.
 */
class SessionListenerWrapper implements AppLifecycleListener {
    final SessionHandler handler;
    final AppLifecycleListener listener;

    SessionListenerWrapper(SessionHandler handler, AppLifecycleListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // The activity is captured as final so the deferred call still receives it after this
        // method has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onActivityResumed(activity);
            }
        });
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onActivityPaused(activity);
            }
        });
    }

    @Override
    public void onBackground() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBackground();
            }
        });
    }
}
