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
        if(ViewTreeTracker.access$1400(outer, activity)) {
            outer.cacheUpdater.addTrackedItems(ViewTreeTracker.access$2300(outer, activity, popup, root).getItems());
            ViewTreeTracker.access$1600(outer, ViewTreeTracker.access$2300(outer, activity, popup, root), root);
            if(!ViewTreeTracker.testMode) return;
        }
        outer.cacheUpdater.addTrackedItems(ViewTreeTracker.access$2400(outer, activity, popup));
        ViewTreeTracker.access$1600(outer, null, root);
    }
    final ViewTreeTracker outer;
    final FragmentWrapper popup;
    final View root;
}
