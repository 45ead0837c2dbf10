package com.apptimize;

/**
 * A task waiting for the main thread; its poster waits on it until it is done.
 */
final class QueuedTask {
    final Flags task;
    boolean done;

    QueuedTask(Flags task) {
        this.task = task;
    }
}
