package com.apptimize;

import android.app.Activity;

class PopupDismissCallback extends NamedObject {
    final ViewTracker2 viewTracker;
    final Popup popup;

    PopupDismissCallback(ViewTracker2 viewTracker, Popup view) {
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
