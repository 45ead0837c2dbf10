package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTracker implements ActivityLifecycleListener {
    final ForegroundTracker this$0;
    
    ActivityLifecycleTracker(ForegroundTracker monitor) {
        this$0 = monitor;
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        this$0.trackResumed(activity);
        ForegroundTracker.callTrackStarted(this$0, activity);
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {}
    
    @Override
    public void onActivitySaveInstanceState(Activity activity) {}
    
    @Override
    public void onActivityCreated(Activity activity) {
        onActivityResumed(activity);
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        ForegroundTracker.callTrackStarted(this$0, activity);
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        boolean isEmpty;
        synchronized (this$0) {
            if (!this$0.startedActivities.contains(activity))
                return;
            this$0.startedActivities.remove(activity);
            isEmpty = this$0.startedActivities.isEmpty();
        }
        if (isEmpty) {
            ForegroundTracker.callOnBackground(this$0, !this$0.hasStackFrame());
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        ForegroundTracker.callTrackPaused(this$0, activity);
    }
}
