package com.apptimize;

/**
 * Tracks the objects that the hooks report.
 */
interface ViewTracker {
    void track(Object target);
}
