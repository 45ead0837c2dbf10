package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityCallback extends NamedObject {
    PopupActivityCallback(ViewTracker2 outer, FragmentWrapper popup, View root) {
        this.outer = outer;
        this.popup = popup;
        this.root = root;
    }
    @Override
    public void onActivity(Activity activity) {
        if(ViewTracker2.access$1400(outer, activity)) {
            outer.cacheUpdater.addTrackedItems(ViewTracker2.access$2300(outer, activity, popup, root).getItems());
            ViewTracker2.access$1600(outer, ViewTracker2.access$2300(outer, activity, popup, root), root);
            if(!ViewTracker2.testMode) return;
        }
        outer.cacheUpdater.addTrackedItems(ViewTracker2.access$2400(outer, activity, popup));
        ViewTracker2.access$1600(outer, null, root);
    }
    final ViewTracker2 outer;
    final FragmentWrapper popup;
    final View root;
}
