/*
 * Receives activity resume and pause callbacks, plus a notice when the app moves to background.
 */
package com.apptimize;

import android.app.Activity;

public interface AppLifecycleListener {

    public void onActivityResumed(Activity activity);
    public void onActivityPaused(Activity activity);
    public void onBackground();

}
