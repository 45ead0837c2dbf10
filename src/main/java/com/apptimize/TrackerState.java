package com.apptimize;

/**
 * Where ForegroundTracker stands: nothing started yet, an activity started, waiting out the grace
 * period after the last one stopped, or settled in the background.
 */
enum TrackerState {
    INITIAL,
    ACTIVE,
    PENDING,
    SETTLED
}
