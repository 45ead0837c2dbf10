package com.apptimize;

/**
 * Where a tracked event comes from.
 */
public enum EventSource {
    METRIC,
    INTERNAL,
    SYSTEM,
    COMPOSITE,
    COMPOSITE_DETAILED;

    // The source as it is written into an event record
    String getKey() {
        return name();
    }

    // The prefix of the metric names that events of this source count
    String getV3Prefix() {
        // For example, METRIC gives "METRIC.".
        return name() + '.';
    }
}
