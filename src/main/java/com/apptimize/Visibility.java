package com.apptimize;

/**
 * What ForegroundTracker last told its listeners, replayed to a listener that comes late.
 */
enum Visibility {
    /**
     * NONE: nothing has been told yet.
     */
    NONE,
    RESUMED,
    FOREGROUND,
    PAUSED
}
