package com.apptimize;

/**
 * Takes what the nodes of the tracked view trees pass on (the payloads of their entries, the values of their rules
 * when a view is used) and hands the ones that name an event to the engine.
 */
class ListenerHolder implements TrackingHelper {
    final ViewTreeTracker outer;

    ListenerHolder(ViewTreeTracker outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Object payload) {
        // Only string payloads name an event; any other payload, null included, is ignored.
        if (payload instanceof String) {
            outer.cacheUpdater.logEvent((String) payload);
        }
    }
}
