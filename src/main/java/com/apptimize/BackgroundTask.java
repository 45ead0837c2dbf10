package com.apptimize;

/**
 * A task that AsyncTaskRunner runs on its executor.
 */
final class BackgroundTask implements Runnable {
    final AsyncTaskRunner outer;
    final Flags task;

    BackgroundTask(AsyncTaskRunner outer, Flags task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        // Runs the task through ExecutorFactory under AsyncTaskRunner's class name.
        ExecutorFactory.execute(AsyncTaskRunner.className, task);
    }
}
