package com.apptimize;

import android.app.Activity;

class PopupDismissCallback extends NamedObject {
    final ViewTracker2 viewTracker;
    final FragmentWrapper popup;

    PopupDismissCallback(ViewTracker2 viewTracker, FragmentWrapper popup) {
        super();
        this.viewTracker = viewTracker;
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        viewTracker.fragmentCache.remove(popup);
        viewTracker.flushChanges();
    }
}
