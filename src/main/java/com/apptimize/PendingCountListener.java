package com.apptimize;

/**
 * Hands the changes of the pending sync work that a registry counts to the engine.
 */
class PendingCountListener {
    final ExperimentManager outer;

    PendingCountListener(ExperimentManager outer) {
        this.outer = outer;
    }

    void onPendingCountChanged(Integer delta) {
        outer.onPendingCountChanged(delta);
    }
}
