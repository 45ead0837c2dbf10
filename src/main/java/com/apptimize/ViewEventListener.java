package com.apptimize;

import android.app.Activity;
import android.view.View;

class ViewEventListener implements ActivityListener {
    final ViewTreeTracker viewTracker;

    ViewEventListener(ViewTreeTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onActivityVisible(Object id, Activity activity) {
        ViewTreeTracker.access$3000(viewTracker, id, activity);
    }

    @Override
    public void onActivityHidden(Object id) {
        ViewTreeTracker.access$3100(viewTracker, id);
    }

    @Override
    public void onViewVisible(Object id, View view) {
        if (view != null) {
            ViewTreeTracker.access$3300(viewTracker, id, view, viewTracker.controller.current().lookup(id));
        }
    }

    @Override
    public void onObjectAttached(Object id) {
    }

    @Override
    public void onObjectDetached(Object id) {
        ViewTreeTracker.access$3400(viewTracker, id);
    }
}
