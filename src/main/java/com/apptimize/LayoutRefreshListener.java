package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutRefreshListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker2 tracker;

    LayoutRefreshListener(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    public void onGlobalLayout() {
        tracker.configurator.refresh();
    }
}
