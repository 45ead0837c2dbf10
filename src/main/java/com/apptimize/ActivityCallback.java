package com.apptimize;

import android.app.Activity;

class ActivityCallback extends NamedObject {
    ActivityCallback(ViewTreeTracker h) {outer = h;}
    @Override public void onActivity(Activity activity) {
        ViewTreeTracker.access$000(outer, activity);
    }
    final ViewTreeTracker outer;
}
