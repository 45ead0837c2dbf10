package com.apptimize;

/**
 * Ends CheckpointStore's processing of a legacy (v3) configuration once its preprocessors have run.
 */
class RulesCompleteCallback extends Flags {
    final CheckpointStore checkpointStore;
    final Flags completionCallback;

    RulesCompleteCallback(CheckpointStore checkpointStore, Flags completionCallback) {
        this.checkpointStore = checkpointStore;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        completionCallback.run();
    }
}
