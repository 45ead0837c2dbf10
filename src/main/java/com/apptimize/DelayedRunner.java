package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedRunner {
    private final ScheduledExecutorService executor;
    final Flags callback;
    final Object lock = new Object();

    private ScheduledFuture<?> future;
    private boolean cancelled;
    boolean running;

    DelayedRunner(ScheduledExecutorService executor, Flags callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void runNow() {
        scheduleAfter(0L);
    }

    // Schedule after the delay unless a sooner run is already pending
    public void scheduleAfter(long delay) {
        synchronized (lock) {
            if (cancelled)
                return;

            if (future != null) {
                if (future.getDelay(TimeUnit.MILLISECONDS) <= delay) {
                    if (!running)
                        return;
                } else {
                    future.cancel(false);
                }
            }
            scheduleTask(delay);
        }
    }

    // Move a sooner pending run back to the given delay
    public void reschedule(long delay) {
        synchronized (lock) {
            if (cancelled)
                return;

            if (future != null) {
                if (future.getDelay(TimeUnit.MILLISECONDS) < delay) {
                    future.cancel(false);
                    if (!BuildFlags.enabled) {
                        scheduleTask(delay);
                        return;
                    }
                }
                if (!running)
                    return;
            }

            scheduleTask(delay);
        }
    }

    // Cancel any pending run and refuse further scheduling
    public void cancel() {
        synchronized (lock) {
            // Prevent re-use
            cancelled = true;

            // Cancel any pending future
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }

    // Schedule the task to run after the specified delay
    private void scheduleTask(long delay) {
        running = false;
        future = executor.schedule(new ScheduledTask(this), delay, TimeUnit.MILLISECONDS);
    }
}
