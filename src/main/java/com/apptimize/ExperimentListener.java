package com.apptimize;

import java.util.Map;

/**
 * ViewTracker2's listener on the engine: when the user takes part in a test, the tracked views take the
 * configuration again.
 */
class ExperimentListener implements EventListener {
    final ViewTracker2 outer;

    ExperimentListener(ViewTracker2 outer) {
        this.outer = outer;
    }

    @Override
    public void onParticipation(long id) {
        ViewTracker2.access$4000(outer, true);
    }

    @Override
    public void onEvent(String name, EventSource source, Map<String, Object> attributes) {
    }
}
