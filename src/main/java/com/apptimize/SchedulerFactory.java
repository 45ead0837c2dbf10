/*
 * Hands out timers and request objects for scheduled work backed by one shared static executor,
 * and guards its replaceable Counters with the instance lock used by now and getSessionId.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

/**
 * A factory class that provides tasks to other workers.
 *
 */
public class SchedulerFactory {

    private Counters counters = new Counters();

    public synchronized void setCounters(Counters counters) {
        this.counters = counters;
    }

    public Timer newTimer() {
        return new Timer();
    }

    public synchronized long now() {
        return counters.now();
    }

    public synchronized long getSessionId() {
        return counters.getSessionId();
    }

    public TimedRequest newRequest(Flags task, Long timeout) {
        // Each request keeps the Counters current when it is created, so a later setCounters does
        // not reach requests already made.
        return new TimedRequest(ExecutorHolder.scheduledExecutor, task, timeout, counters);
    }

    public DelayedRunner newSimpleRequest(Flags task) {
        return new DelayedRunner(ExecutorHolder.scheduledExecutor, task);
    }

    public void submit(ExecutorService executor, Flags task) {
        executor.submit(task);
    }
}
