package com.apptimize;

import java.util.List;

/**
 * Readies what the editor's targets need before they are applied to the tracked views; the tracking it serves is
 * set once the tracker is made.
 */
class ResourceProvider {
    /**
     * Null until setConfigurator runs after the tracker is made.
     */
    TrackingConfigurator configurator;

    void setConfigurator(TrackingConfigurator configurator) {
        this.configurator = configurator;
    }

    // The targets need nothing that is not at hand, so they are applied at once
    void applyTargets(List<ListItem> targets, TargetsCallback callback) {
        callback.run();
    }
}
