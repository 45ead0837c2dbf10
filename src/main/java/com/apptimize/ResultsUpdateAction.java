package com.apptimize;

/**
 * Hands the results of a merge to CheckpointStore's listeners.
 */
class ResultsUpdateAction extends Flags {
    final ResultsUpdateTask outer;

    ResultsUpdateAction(ResultsUpdateTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        for (StateListener observer : outer.checkpointStore.observers) {
            // Every observer gets the same merged v3 results.
            observer.onUpdate(false, outer.newResultsV3);
        }
    }
}
