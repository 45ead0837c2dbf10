package com.apptimize;

/**
 * The run that a TimedRequest schedules: it notes the time of the run, then runs the task.
 */
final class TimedTask extends Flags {
    final TimedRequest outer;
    final Counters clock;
    final Flags task;

    TimedTask(TimedRequest outer, Counters clock, Flags task) {
        this.outer = outer;
        this.clock = clock;
        this.task = task;
    }

    @Override
    public void run() {
        // The time is noted under the request's lock before the task runs, so it marks the start;
        // the task runs outside the lock.
        synchronized (outer) {
            outer.lastRunTime = clock.now();
        }
        task.run();
    }
}
