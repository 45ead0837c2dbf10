package com.apptimize;

import android.view.View;

/**
 * The node of a view that stands for an object: its position is the object's index, which changes when the
 * view is given to another object.
 */
class EventViewTracker extends ViewNode {
    EventViewTracker(View view, NodeState context, Integer position, ViewNodeFactory factory) {
        super(view, context, position, factory);
    }

    void setState(Integer position) {
        // The position is set before the refresh, so the refresh reads the new index.
        this.position = position;
        refresh();
    }
}
