package com.apptimize;

/**
 * Has the engine evaluate the user's state again when the tag sets that the targeting reads have changed.
 */
class ReconfigListener extends Flags {
    final ExperimentManager outer;

    ReconfigListener(ExperimentManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.triggerSend(ExperimentManager.logTag);
    }
}
