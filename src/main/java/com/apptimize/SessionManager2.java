package com.apptimize;

import android.os.Looper;

/**
 * Owns the SDK's looper thread, started on first use.
 */
final class SessionManager2 {
    private static final SessionManager2 instance = new SessionManager2();

    private LooperThread thread;

    private SessionManager2() {
    }

    static SessionManager2 getInstance() {
        return instance;
    }

    synchronized Looper getLooper() {
        if (thread == null) {
            thread = new LooperThread(this);
            thread.setDaemon(true);
            thread.start();
        }
        return thread.getLooper();
    }
}
