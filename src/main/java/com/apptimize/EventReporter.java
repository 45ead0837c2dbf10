package com.apptimize;

/**
 * The live session with the dashboard (the live-session part starts it; the start makes none). The facade tells
 * it when the user's attributes changed, so that the session sends them again.
 */
class EventReporter {
    // Whether the attributes changed since the session last sent them
    volatile boolean attributesChanged;

    void onAttributesChanged() {
        attributesChanged = true;
    }
}
