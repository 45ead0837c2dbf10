package com.apptimize;

import android.view.View;

/**
 * An object that the hooks report shows its view: its contexts are reported, and its view tree is tracked if the
 * object is observed in an enabled activity.
 */
class ObjectChangedTask extends Flags {
    final ViewTreeTracker outer;
    final Object object;
    final View view;
    final Integer index;

    ObjectChangedTask(ViewTreeTracker outer, Object object, View view, Integer index) {
        this.outer = outer;
        this.object = object;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        // Boolean.TRUE.equals counts an absent or null entry as not observed.
        if (Boolean.TRUE.equals(outer.observedObjects.get(object))) {
            // The state's items are tracked before the listeners attach to the view.
            Token state = outer.getObjectState(object, view, index);
            outer.cacheUpdater.addTrackedItems(state.getItems());
            ViewTreeTracker.callAttachListeners(outer, state, view);
        } else {
            // An unobserved object still has its trackers added, but the listeners get no state.
            outer.cacheUpdater.addTrackedItems(ViewTreeTracker.callGetObjectTrackers(outer, object, index));
            ViewTreeTracker.callAttachListeners(outer, null, view);
        }
    }
}
