/*
 * Declares one callback per Activity lifecycle stage, each taking the Activity: created, started,
 * resumed, paused, stopped, state saved and destroyed.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);
}
