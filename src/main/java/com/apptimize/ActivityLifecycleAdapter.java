package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityLifecycleListener {
    final ActivityTracker tracker;

    private ActivityLifecycleAdapter(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        tracker.handleActivityCreated(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.handleActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing
    }
}
