/*
 * Adapts activity and view lifecycle callbacks into calls on a ViewTreeTracker's static helpers,
 * keyed by the same object id. Visible activities are bound and hidden ones are unbound. A visible
 * view is reported together with the adapter view looked up for its id, and a detached object is
 * reported as removed.
 */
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
        ViewTreeTracker.callBindObject(viewTracker, id, activity);
    }

    @Override
    public void onActivityHidden(Object id) {
        ViewTreeTracker.callUnbindObject(viewTracker, id);
    }

    @Override
    public void onViewVisible(Object id, View view) {
        // A null view is ignored, so the adapter lookup happens only for a real view.
        if (view != null) {
            ViewTreeTracker.callOnObjectChanged(viewTracker, id, view, viewTracker.controller.getAdapterViews().lookup(id));
        }
    }

    /**
     * Attaching needs no action here; only detaching is reported.
     */
    @Override
    public void onObjectAttached(Object id) {
    }

    @Override
    public void onObjectDetached(Object id) {
        ViewTreeTracker.callOnObjectRemoved(viewTracker, id);
    }
}
