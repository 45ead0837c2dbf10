package com.apptimize;

import android.os.SystemClock;

/**
 * The clocks of this run of the SDK: the session it started, the wall clock and the time since boot.
 */
class Counters {
    private final long sessionId = System.currentTimeMillis();

    long getSessionId() {
        return sessionId;
    }

    // The wall clock, in milliseconds
    long getMinDelay() {
        return System.currentTimeMillis();
    }

    // The time since boot, in milliseconds; it never goes back
    long getMaxDelay() {
        return SystemClock.elapsedRealtime();
    }
}
