/*
 * Checks that DelayedRunner coalesces requests: several scheduling calls made while one run is
 * pending lead to a single run, and cancel drops both the pending run and later requests. Runs are
 * counted with an AtomicInteger from the executor's thread. drain waits on the same single-thread
 * executor before each assertion.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class DelayedRunnerTest {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger runs = new AtomicInteger();
    private final DelayedRunner runner = new DelayedRunner(executor, new Flags() {
        @Override
        public void run() {
            runs.incrementAndGet();
        }
    });

    @After
    public void stopExecutor() {
        executor.shutdownNow();
    }

    private void drain() throws Exception {
        // Tasks due at 50, 80 or 100 ms come before this 200 ms one on the single thread, so get
        // returns only after they have run.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
            }
        }, 200, TimeUnit.MILLISECONDS).get();
    }

    @Test
    public void requestsWhileARunIsPendingRunItOnce() throws Exception {
        // The requests at 50, 100 and 80 ms all arrive while the first is pending, so the task
        // runs once.
        runner.scheduleAfter(50);
        runner.scheduleAfter(100);
        runner.reschedule(80);
        drain();
        assertEquals(1, runs.get());

        // The earlier run has finished, so runNow counts a second run.
        runner.runNow();
        drain();
        assertEquals(2, runs.get());
    }

    @Test
    public void cancelDropsThePendingRunAndLaterRequests() throws Exception {
        runner.scheduleAfter(50);
        runner.cancel();
        // After cancel, even runNow runs nothing.
        runner.runNow();
        drain();
        assertEquals(0, runs.get());
    }
}
