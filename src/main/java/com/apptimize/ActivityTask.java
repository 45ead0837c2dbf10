package com.apptimize;

import android.app.Activity;

/**
 * An action of the UI dispatcher, run against the activity that is current when its turn comes.
 */
class ActivityTask implements Runnable {
    final MainThreadQueue outer;
    final ActivityAction action;

    ActivityTask(MainThreadQueue outer, ActivityAction action) {
        this.outer = outer;
        this.action = action;
    }

    @Override
    public void run() {
        // The activity is read when the task runs, not when it was queued. With no current
        // activity the action is dropped, not retried.
        Activity activity = outer.getActivity();
        if (activity != null) {
            action.onActivity(activity);
        }
    }
}
