package com.apptimize;

/**
 * A reset notice of CheckpointStore, as its StateChangeNotifier reads it: the store whose listeners hear it.
 */
final class ResetDispatch {
    final CheckpointStore owner;

    ResetDispatch(CheckpointStore owner) {
        this.owner = owner;
    }
}
