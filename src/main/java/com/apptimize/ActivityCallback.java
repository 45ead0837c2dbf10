package com.apptimize;

import android.app.Activity;

class ActivityCallback extends NamedObject {
    ActivityCallback(ViewTracker2 h) {outer = h;}
    @Override public void onActivity(Activity activity) {
        ViewTracker2.access$000(outer, activity);
    }
    final ViewTracker2 outer;
}
