package com.apptimize;

/**
 * Where ActivityTracker2 stands: nothing started yet, an activity started, waiting out the grace
 * period after the last one stopped, or settled in the background.
 */
enum TrackerState {
    INITIAL,
    ACTIVE,
    PENDING,
    SETTLED
}
