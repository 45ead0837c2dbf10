package com.apptimize;

/**
 * The run that DelayedRunner schedules: it marks the runner as running, then runs its callback.
 */
final class ScheduledTask implements Runnable {
    final DelayedRunner outer;

    ScheduledTask(DelayedRunner outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // running is set under the lock, but the callback runs after the lock is released.
        synchronized (outer.lock) {
            outer.running = true;
        }
        outer.callback.run();
    }
}
