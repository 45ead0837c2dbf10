package com.apptimize;

import android.app.Activity;

/**
 * Work that the UI dispatcher runs against the current activity.
 */
interface ActivityAction {
    /**
     * ActivityTask calls this only when there is a current activity, so the argument is not null
     * there.
     */
    void onActivity(Activity activity);
}
