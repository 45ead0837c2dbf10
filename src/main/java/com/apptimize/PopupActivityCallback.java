/*
 * Activity action for a popup fragment. When tracking is enabled for the activity, it adds the
 * fragment state's items to the cache and attaches listeners with that state. Otherwise it adds
 * the fragment's trackers and attaches listeners with no state.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityCallback extends NamedObject {
    PopupActivityCallback(ViewTreeTracker outer, FragmentWrapper popup, View root) {
        this.outer = outer;
        this.popup = popup;
        this.root = root;
    }
    @Override
    public void onActivity(Activity activity) {
        if(ViewTreeTracker.callIsEnabledFor(outer, activity)) {
            outer.cacheUpdater.addTrackedItems(ViewTreeTracker.callGetFragmentState(outer, activity, popup, root).getItems());
            ViewTreeTracker.callAttachListeners(outer, ViewTreeTracker.callGetFragmentState(outer, activity, popup, root), root);
            // In testMode the enabled path falls through, so the state-based and tracker-based
            // registration both run.
            if(!ViewTreeTracker.testMode) return;
        }
        outer.cacheUpdater.addTrackedItems(ViewTreeTracker.callGetFragmentTrackers(outer, activity, popup));
        ViewTreeTracker.callAttachListeners(outer, null, root);
    }
    final ViewTreeTracker outer;
    final FragmentWrapper popup;
    final View root;
}
