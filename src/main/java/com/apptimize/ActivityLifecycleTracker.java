package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTracker implements ActivityLifecycleListener {
    final ActivityMonitor this$0;
    
    private ActivityLifecycleTracker(ActivityMonitor monitor) {
        this$0 = monitor;
    }
    
    /* synthetic */ ActivityLifecycleTracker(ActivityMonitor monitor, SyntheticAccess access) {
        this(monitor);
    }
    
    @Override
    public void onActivityCreated(Activity activity) {
        this$0.trackActivity(activity);
        ActivityMonitor.access$300(this$0, activity);
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {}
    
    @Override
    public void onActivityPaused(Activity activity) {}
    
    @Override
    public void onActivityResumed(Activity activity) {
        onActivityCreated(activity);
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        ActivityMonitor.access$300(this$0, activity);
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        boolean isEmpty;
        synchronized (this$0) {
            if (!this$0.activities.contains(activity))
                return;
            this$0.activities.remove(activity);
            isEmpty = this$0.activities.isEmpty();
        }
        if (isEmpty) {
            ActivityMonitor.access$700(this$0, !this$0.isActive());
        }
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        ActivityMonitor.access$400(this$0, activity);
    }
}
