/*
 * Forwards fragment view changes and fragment removals, received through FragmentViewCallback, to
 * the ViewTreeTracker given at construction, using that class's static call methods.
 */
package com.apptimize;

import android.view.View;

class ViewListener implements FragmentViewCallback {

    final ViewTreeTracker tracker;

    ViewListener(final ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFragmentViewChanged(final FragmentWrapper fragment, final View view) {
        // The tracker is passed explicitly because the call goes through a static method rather
        // than an instance call.
        ViewTreeTracker.callOnFragmentViewChanged(this.tracker, fragment, view);
    }

    @Override
    public void onFragmentRemoved(final FragmentWrapper fragment) {
        ViewTreeTracker.callOnFragmentRemoved(this.tracker, fragment);
    }
}
