/*
 * Asks the shared ViewTreeTracker's configurator to refresh on every global layout pass and every
 * scroll change of the observed view tree.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutRefreshListener implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
    final ViewTreeTracker tracker;

    LayoutRefreshListener(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    public void onGlobalLayout() {
        tracker.configurator.refresh();
    }

    public void onScrollChanged() {
        tracker.configurator.refresh();
    }
}
