package com.apptimize;

/**
 * Applies the configuration to every tracked view tree again.
 */
class ReloadTask extends Flags {
    final ViewTreeTracker outer;

    ReloadTask(ViewTreeTracker outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        for (Token state : outer.getAllStates()) {
            state.apply(outer.config);
        }
        // Flushed once, after every state is applied, not once per state.
        outer.flushChanges();
    }
}
