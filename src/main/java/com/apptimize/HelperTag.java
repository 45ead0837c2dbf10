package com.apptimize;

/**
 * Gives the tracked views a new configuration, and applies it to their trees when asked to.
 */
class HelperTag extends Flags {
    final ViewTreeTracker outer;
    final boolean reload;

    HelperTag(ViewTreeTracker outer, boolean reload) {
        this.outer = outer;
        this.reload = reload;
    }

    @Override
    public void run() {
        // The configuration is replaced on every run; the trees are reloaded only when reload is
        // set.
        outer.config = Dispatcher.create();
        if (reload) {
            outer.reload();
        }
    }
}
