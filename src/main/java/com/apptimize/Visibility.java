package com.apptimize;

/**
 * What ActivityTracker2 last told its listeners, replayed to a listener that comes late.
 */
enum Visibility {
    NONE,
    RESUMED,
    FOREGROUND,
    PAUSED
}
