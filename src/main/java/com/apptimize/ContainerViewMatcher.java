package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells the views that hold other views.
 */
class ContainerViewMatcher {
    ContainerViewMatcher(SdkContext context) {
    }

    /**
     * Any ViewGroup counts, even one with no children; null is not a container.
     */
    static boolean isContainer(View view) {
        return view instanceof ViewGroup;
    }
}
