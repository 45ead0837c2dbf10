/*
 * Forwards Android activity lifecycle callbacks to a ForegroundTracker, which keeps the set of
 * started activities. When the last started activity stops, the tracker is told the app went to
 * the background.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTracker implements ActivityLifecycleListener {
    final ForegroundTracker tracker;
    
    ActivityLifecycleTracker(ForegroundTracker monitor) {
        tracker = monitor;
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        tracker.trackResumed(activity);
        ForegroundTracker.callTrackStarted(tracker, activity);
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {}
    
    @Override
    public void onActivitySaveInstanceState(Activity activity) {}
    
    @Override
    public void onActivityCreated(Activity activity) {
        // Creation is handled like a resume, so the activity is recorded as both resumed and
        // started.
        onActivityResumed(activity);
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        ForegroundTracker.callTrackStarted(tracker, activity);
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        boolean isEmpty;
        // The check, the removal and the emptiness test share the tracker's lock so no other
        // thread changes startedActivities between them; an unrecorded activity is ignored, so a
        // repeated stop cannot signal background twice.
        synchronized (tracker) {
            if (!tracker.startedActivities.contains(activity))
                return;
            tracker.startedActivities.remove(activity);
            isEmpty = tracker.startedActivities.isEmpty();
        }
        if (isEmpty) {
            ForegroundTracker.callOnBackground(tracker, !tracker.hasStackFrame());
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        ForegroundTracker.callTrackPaused(tracker, activity);
    }
}
