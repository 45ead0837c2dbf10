package com.apptimize;

import android.app.Activity;

class PopupDismissCallback extends NamedObject {
    final ViewTracker2 viewTracker;
    final FragmentWrapper popup;

    PopupDismissCallback(ViewTracker2 viewTracker, FragmentWrapper view) {
        super();
        this.viewTracker = viewTracker;
        this.popup = view;
    }

    @Override
    public void onActivity(Activity activity) {
        viewTracker.fragmentCache.remove(popup);
        viewTracker.flushChanges();
    }
}
