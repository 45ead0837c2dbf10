package com.apptimize;

import android.view.View;

/**
 * Applies a node's current state to its view: every override that the view does not hold is written.
 */
class StateRunnable extends Flags {
    final ViewNode node;

    StateRunnable(ViewNode node, View view) {
        this.node = node;
    }

    @Override
    public void run() {
        node.applyAll();
    }
}
