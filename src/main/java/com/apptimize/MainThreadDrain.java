package com.apptimize;

/**
 * Posted to the main thread: runs the tasks that wait for it there.
 */
final class MainThreadDrain extends Flags {
    final TaskScheduler outer;

    MainThreadDrain(TaskScheduler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Does nothing itself; the pending tasks and their order belong to TaskScheduler.
        outer.runPendingTasks();
    }
}
