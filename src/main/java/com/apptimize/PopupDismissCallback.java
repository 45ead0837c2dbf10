/*
 * When its activity callback fires, removes one popup wrapper from the shared tracker's fragment
 * cache and then flushes the tracker, so the flush already sees the cache without that popup.
 */
package com.apptimize;

import android.app.Activity;

class PopupDismissCallback extends NamedObject {
    final ViewTreeTracker viewTracker;
    final FragmentWrapper popup;

    PopupDismissCallback(ViewTreeTracker viewTracker, FragmentWrapper popup) {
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
