/*
 * Forwards Android activity lifecycle events to a ViewTreeTracker: resume reaches the tracker's
 * start handler, pause its pause handler and destroy a static tracker helper, while the other
 * callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityLifecycleListener {
    final ViewTreeTracker tracker;

    ActivityLifecycleAdapter(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume, not start, drives the tracker's start handler, so it runs again each time the
        // activity comes back to the foreground.
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityPaused(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ViewTreeTracker.callOnActivityDestroyed(tracker, activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing
    }
}
