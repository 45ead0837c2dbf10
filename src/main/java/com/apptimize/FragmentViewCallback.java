package com.apptimize;

import android.view.View;

/**
 * Told when a component with a view of its own shows its view, or has none any more.
 */
interface FragmentViewCallback {
    /**
     * Called with the view the component shows now.
     */
    void onFragmentViewChanged(FragmentWrapper fragment, View view);

    /**
     * Called once the component has no view any more.
     */
    void onFragmentRemoved(FragmentWrapper fragment);
}
