package com.apptimize;

/**
 * The engine's work after it has applied a configuration: it uploads what is pending.
 */
class DeferredStartAction extends Flags {
    final DeferredStartTask outer;

    DeferredStartAction(DeferredStartTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The manager is read when the action runs, not when it is made.
        outer.experimentManager.sendPendingRequests();
    }
}
