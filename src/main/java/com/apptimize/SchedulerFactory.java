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

    public synchronized long getDuration() {
        return counters.now();
    }

    public synchronized long getCount() {
        return counters.getSessionId();
    }

    public TimedRequest newRequest(Flags flags, Long timeout) {
        return new TimedRequest(ExecutorHolder.scheduledExecutor, flags, timeout, counters);
    }

    public DelayedRunner newSimpleRequest(Flags flags) {
        return new DelayedRunner(ExecutorHolder.scheduledExecutor, flags);
    }

    public void submit(ExecutorService executor, Flags flags) {
        executor.submit(flags);
    }
}
