package com.apptimize;

/**
 * Runs when the grace period after the last stopped activity is over.
 */
class BackgroundTimeoutTask extends Flags {
    final ActivityTracker2 tracker;

    BackgroundTimeoutTask(ActivityTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onForeground();
    }
}
