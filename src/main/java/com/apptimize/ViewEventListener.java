package com.apptimize;

import android.app.Activity;
import android.view.View;

class ViewEventListener implements ActivityListener {
    final ViewTracker2 viewTracker;

    ViewEventListener(ViewTracker2 viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onActivityVisible(Object id, Activity activity) {
        ViewTracker2.access$3000(viewTracker, id, activity);
    }

    @Override
    public void onActivityHidden(Object id) {
        ViewTracker2.access$3100(viewTracker, id);
    }

    @Override
    public void onViewVisible(Object id, View view) {
        if (view != null) {
            ViewTracker2.access$3300(viewTracker, id, view, viewTracker.controller.current().lookup(id));
        }
    }

    @Override
    public void onObjectAttached(Object id) {
    }

    @Override
    public void onObjectDetached(Object id) {
        ViewTracker2.access$3400(viewTracker, id);
    }
}
