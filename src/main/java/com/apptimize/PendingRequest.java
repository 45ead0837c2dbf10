package com.apptimize;

/**
 * A task posted to TaskScheduler's worker thread, and whether it has run.
 */
final class PendingRequest {
    final TaskScheduler outer;
    final Flags task;
    /**
     * Volatile, so the poster sees done set by the worker thread without a lock.
     */
    volatile boolean done;

    PendingRequest(TaskScheduler outer, Flags task) {
        this.outer = outer;
        this.task = task;
    }
}
