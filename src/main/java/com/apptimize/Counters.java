package com.apptimize;

import android.os.SystemClock;

/**
 * The clocks of this run of the SDK (the SDK's Clock): the session it started, the wall clock and the time since boot.
 */
class Counters {
    /**
     * Fixed when the object is made; two made in the same millisecond share an id.
     */
    private final long sessionId = System.currentTimeMillis();

    long getSessionId() {
        return sessionId;
    }

    // The wall clock, in milliseconds
    long now() {
        return System.currentTimeMillis();
    }

    // The wall clock time since the given one
    long elapsedSince(long start) {
        // Can be negative if the wall clock was set back since the start.
        return now() - start;
    }

    // A stored time of the wall clock, in this clock's time base
    long convert(Long time) {
        // Unboxes the value, so a null time throws NullPointerException.
        return time;
    }

    // The time since boot, in milliseconds; it never goes back
    long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
