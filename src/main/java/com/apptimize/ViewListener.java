package com.apptimize;

import android.view.View;

class ViewListener implements FragmentViewCallback {

    final ViewTreeTracker tracker;

    ViewListener(final ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFragmentViewChanged(final FragmentWrapper fragment, final View view) {
        ViewTreeTracker.access$3500(this.tracker, fragment, view);
    }

    @Override
    public void onFragmentRemoved(final FragmentWrapper fragment) {
        ViewTreeTracker.access$3600(this.tracker, fragment);
    }
}
