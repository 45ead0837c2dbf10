package com.apptimize;

import java.util.concurrent.CountDownLatch;

/**
 * The body of TaskScheduler's worker thread: makes the thread known, opens the latch, then runs the posted tasks.
 */
final class WorkerLoop implements Runnable {
    final TaskScheduler outer;
    final CountDownLatch latch;

    WorkerLoop(TaskScheduler outer, CountDownLatch latch) {
        this.outer = outer;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Both fields are set before the latch opens, so a thread waiting on the latch sees them.
        outer.workerThreadId = Thread.currentThread().getId();
        outer.running = true;
        latch.countDown();
        outer.drainQueue();
    }
}
