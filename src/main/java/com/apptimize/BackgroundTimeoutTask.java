package com.apptimize;

/**
 * Runs when the grace period after the last stopped activity is over.
 */
class BackgroundTimeoutTask extends Flags {
    final ForegroundTracker tracker;

    BackgroundTimeoutTask(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // Tells the tracker that the app has settled in the background.
        tracker.onBackgroundSettled();
    }
}
