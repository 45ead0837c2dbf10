package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Told when a tracked object is shown in an activity, shows a view, or goes.
 */
interface ActivityListener {
    /**
     * The id names the tracked object. Attach and detach come without an activity or a view.
     */
    void onActivityVisible(Object id, Activity activity);

    void onActivityHidden(Object id);

    void onViewVisible(Object id, View view);

    void onObjectAttached(Object id);

    void onObjectDetached(Object id);
}
