package com.apptimize;

/**
 * Ends the engine's evaluation of the user's state: the engine records the result, then the caller's step runs.
 */
class ProcessResultHandler extends Flags {
    final ExperimentManager outer;
    final boolean hasChanges;
    final Update update;
    final Flags next;

    ProcessResultHandler(ExperimentManager outer, boolean hasChanges, Update update, Flags next) {
        this.outer = outer;
        this.hasChanges = hasChanges;
        this.update = update;
        this.next = next;
    }

    @Override
    public void run() {
        // The engine records the result first, so the next step sees the updated state.
        outer.handleStateUpdate(hasChanges, update);
        // next is optional; null ends the chain here.
        if (next != null) {
            next.run();
        }
    }
}
