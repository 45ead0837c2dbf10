package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the views of the components that the hooks report (fragments, popups) to its listeners: a view that the
 * component shows, or none when it has no view any more.
 */
class ObjectBinder {
    /**
     * Copy-on-write, so a listener added during bind does not disturb the loop, which sees the
     * list as it was.
     */
    private final List<FragmentViewCallback> listeners = new CopyOnWriteArrayList<FragmentViewCallback>();

    ObjectBinder(MainThreadQueue dispatcher, SdkContext context) {
    }

    void addListener(FragmentViewCallback listener) {
        listeners.add(listener);
    }

    /**
     * One wrapper is shared by every listener of a call; a null view reports the component as
     * removed.
     */
    void bind(Object component, View view) {
        FragmentWrapper fragment = new FragmentWrapper(component);
        for (FragmentViewCallback listener : listeners) {
            if (view != null) {
                listener.onFragmentViewChanged(fragment, view);
            } else {
                listener.onFragmentRemoved(fragment);
            }
        }
    }
}
