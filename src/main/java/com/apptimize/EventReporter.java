package com.apptimize;

/**
 * The live session with the dashboard (the live-session part starts it; the start makes none). The facade tells
 * it when the user's attributes changed, so that the session sends them again.
 */
class EventReporter {
    // Whether the attributes changed since the session last sent them
    volatile boolean attributesChanged;

    // Told of the session's commands and of its end (ViewTracker2's)
    ReportListener listener;

    void onAttributesChanged() {
        attributesChanged = true;
    }

    void addListener(ReportListener listener) {
        this.listener = listener;
    }
}
