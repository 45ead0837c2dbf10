package com.apptimize;

import android.view.View;

class ViewListener implements FragmentViewCallback {

    final ViewTracker2 tracker;

    private ViewListener(final ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFragmentViewChanged(final TrackedFragment fragment, final View view) {
        this.tracker.onFragmentViewChanged(fragment, view);
    }

    @Override
    public void onFragmentRemoved(final TrackedFragment fragment) {
        this.tracker.onFragmentRemoved(fragment);
    }
}
