/*
 * Runs a task, wrapped in a TimedTask, on a ScheduledExecutorService with a fixed delay of
 * interval milliseconds. Every state change happens under the object's monitor. The request starts
 * paused: resume schedules it, pause cancels it, and stop is permanent. restart asks for an
 * immediate run, either now or at the next resume. The first delay is worked out from lastRunTime,
 * so time already passed since the last run counts toward the interval.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimedRequest {

    private final ScheduledExecutorService executor;
    private final Flags task;
    private final Counters clock;

    private ScheduledFuture<?> future;
    private long interval;
    long lastRunTime;
    /**
     * Starts paused, so nothing runs until resume is called.
     */
    private boolean paused = true;
    /**
     * Once set, every public method returns early.
     */
    private boolean stopped;
    private boolean restartPending;

    TimedRequest(ScheduledExecutorService executor, Flags task, Long interval, Counters clock) {

        this.clock = clock;
        this.task = new TimedTask(this, clock, task);
        this.executor = executor;
        if (interval != null) {
            // When an interval is given, lastRunTime is seeded from the clock's conversion of it.
            this.lastRunTime = clock.convert(interval);
        }
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        cancelFuture();
        stopped = true;
    }

    public synchronized void pause() {
        if (stopped || paused) {
            return;
        }
        cancelFuture();
        paused = true;
    }

    public synchronized void resume() {
        if (stopped || !paused) {
            return;
        }
        cancelFuture();
        // Passing interval as the initial delay waits a full interval after resuming, unless a
        // restart is pending.
        schedule(interval);
        paused = false;
    }

    public synchronized void restart() {
        if (stopped) {
            return;
        }
        restartPending = true;
        // While paused, the restart is only recorded; the next resume then schedules with delay 0.
        if (paused) {
            return;
        }
        cancelFuture();
        schedule(null);
    }

    public synchronized void setInterval(long interval) {
        if (stopped) {
            return;
        }
        this.interval = interval;
        // While paused, the new interval is stored and takes effect at the next resume.
        if (paused) {
            return;
        }
        cancelFuture();
        schedule(null);
    }

    private void cancelFuture() {
        if (future != null) {
            // cancel(false) lets a run that is already executing finish.
            future.cancel(false);
            future = null;
        }
    }

    private void schedule(Long initialInterval) {
        // An interval of zero or less, which is the value before setInterval, schedules nothing.
        if (interval <= 0L) {
            return;
        }
        boolean buildFlag = BuildFlags.toggle;
        long nextRunTime;
        // A pending restart runs at once and clears the flag, so only one immediate run results.
        if (restartPending) {
            nextRunTime = 0L;
            restartPending = false;
            if (!buildFlag) {
                future = executor.scheduleWithFixedDelay(task, nextRunTime, interval, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (initialInterval != null) {
            nextRunTime = initialInterval;
            if (buildFlag) {
                nextRunTime = interval - (clock.now() - lastRunTime);
            }
        } else {
            // Example: with interval 1000 and 300 elapsed since lastRunTime, the next run is in
            // 700. With 1500 elapsed, the value is -500, which is clamped to 0. A value above the
            // interval is capped at 1000.
            nextRunTime = interval - (clock.now() - lastRunTime);
        }
        if (nextRunTime < 0L) {
            nextRunTime = 0L;
        }
        if (nextRunTime > interval) {
            nextRunTime = interval;
        }
        future = executor.scheduleWithFixedDelay(task, nextRunTime, interval, TimeUnit.MILLISECONDS);
    }
}
