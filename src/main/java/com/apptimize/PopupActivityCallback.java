package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityCallback extends NamedObject {
    PopupActivityCallback(PopupMonitor o, Popup p, View r) {
        outer = o;
        popup = p;
        root = r;
    }
    @Override
    public void onActivity(Activity activity) {
        if(PopupMonitor.access$1400(outer, activity)) {
            outer.cacheUpdater.update(PopupMonitor.access$2300(outer, activity, popup, root).getState());
            PopupMonitor.access$1600(outer, PopupMonitor.access$2300(outer, activity, popup, root), root);
            if(!PopupMonitor.testMode) return;
        }
        outer.cacheUpdater.update(PopupMonitor.access$2400(outer, activity, popup));
        PopupMonitor.access$1600(outer, null, root);
    }
    final PopupMonitor outer;
    final Popup popup;
    final View root;
}
