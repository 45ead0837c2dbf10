package com.apptimize;

/**
 * A change of CheckpointStore's Target, as its ExperimentChangeNotifier reads it: the store, the old and the new
 * Target, and where the new one came from.
 */
final class TransitionDispatch {
    final CheckpointStore owner;
    final Target from;
    final Target to;
    final Options onOtherProcess;

    /**
     * Holds references only; the Targets are not copied.
     */
    TransitionDispatch(CheckpointStore owner, Target from, Target to, Options onOtherProcess) {
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }
}
