package com.apptimize;

import java.util.Map;

/**
 * ViewTreeTracker's listener on the engine: when the user takes part in a test, the tracked views take the
 * configuration again.
 */
class ExperimentListener implements EventListener {
    final ViewTreeTracker outer;

    ExperimentListener(ViewTreeTracker outer) {
        this.outer = outer;
    }

    @Override
    public void onParticipation(long id) {
        // Any participation, whatever its id, makes the tracked views take the configuration
        // again. Other events are ignored.
        ViewTreeTracker.callUpdateEnabled(outer, true);
    }

    @Override
    public void onEvent(String name, EventSource source, Map<String, Object> attributes) {
    }
}
