package com.apptimize;

import android.view.View;

class ViewListener implements FragmentViewCallback {

    final ViewTracker2 tracker;

    ViewListener(final ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFragmentViewChanged(final FragmentWrapper fragment, final View view) {
        ViewTracker2.access$3500(this.tracker, fragment, view);
    }

    @Override
    public void onFragmentRemoved(final FragmentWrapper fragment) {
        ViewTracker2.access$3600(this.tracker, fragment);
    }
}
