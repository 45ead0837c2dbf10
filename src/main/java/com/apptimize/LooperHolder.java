/*
 * Lazily starts one daemon LooperThread under the singleton's lock, and returns that thread's
 * looper on every call.
 */
package com.apptimize;

import android.os.Looper;

/**
 * Owns the SDK's looper thread, started on first use.
 */
final class LooperHolder {
    private static final LooperHolder instance = new LooperHolder();

    private LooperThread thread;

    private LooperHolder() {
    }

    static LooperHolder getInstance() {
        return instance;
    }

    synchronized Looper getLooper() {
        if (thread == null) {
            thread = new LooperThread(this);
            // As a daemon, the thread does not keep the process running at exit.
            thread.setDaemon(true);
            thread.start();
        }
        return thread.getLooper();
    }
}
