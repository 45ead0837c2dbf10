/*
 * Activity action that passes each shown activity back to its owning ViewTreeTracker through the
 * tracker's static callOnActivityShown.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallback extends NamedObject {
    ActivityCallback(ViewTreeTracker h) {outer = h;}
    @Override public void onActivity(Activity activity) {
        ViewTreeTracker.callOnActivityShown(outer, activity);
    }
    final ViewTreeTracker outer;
}
