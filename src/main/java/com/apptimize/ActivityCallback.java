package com.apptimize;

import android.app.Activity;

class ActivityCallback extends NamedObject {
    ActivityCallback(ActivityMonitorListener h) {outer = h;}
    @Override public void onActivity(Activity activity) {
        ActivityMonitor.access$000(outer.outer, activity);
    }
    final ActivityMonitorListener outer;
}
