package com.apptimize;

import org.json.JSONObject;

/**
 * Keeps the tracked view trees in step with the app's views: a layout, a scroll or a change asks for the trees to be
 * applied again, once until the change is flushed.
 */
class TrackingConfigurator {
    private final ViewTreeTracker tracker;
    private boolean refreshing;
    // The editor's name of the source of what it applies
    String sourceName;

    TrackingConfigurator(ViewTreeTracker tracker, EventReporter reporter, SdkSettings settings, MainThreadQueue dispatcher) {
        this.tracker = tracker;
    }

    void setSourceName(String name) {
        this.sourceName = name;
    }

    // The editor's configuration of the tracking: the trees are applied again
    void apply(JSONObject configuration) {
        // The configuration's content isn't read; any apply only asks for a refresh.
        refresh();
    }

    synchronized void refresh() {
        // Only the first request reloads; the rest are dropped until flush clears the flag.
        if (!refreshing) {
            refreshing = true;
            tracker.reload();
        }
    }

    synchronized void flush() {
        refreshing = false;
    }
}
