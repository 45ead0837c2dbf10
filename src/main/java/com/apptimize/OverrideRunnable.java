package com.apptimize;

import android.view.View;

/**
 * Writes a node's override of one binding to its view again, after the app wrote the property.
 */
class OverrideRunnable extends Flags {
    final ViewNode node;
    final ViewBinding binding;
    final View view;

    OverrideRunnable(ViewNode node, ViewBinding binding, View view) {
        this.node = node;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        // The override may have been removed since this was posted; then the app's value stays.
        if (!node.overrides.containsKey(binding)) {
            return;
        }
        // Restored, not cleared, so a nested write keeps the outer flag and the node can tell this
        // write from the app's.
        boolean wasUpdating = node.updating;
        node.updating = true;
        try {
            binding.write(view, node.overrides.get(binding));
        } finally {
            node.updating = wasUpdating;
        }
    }
}
