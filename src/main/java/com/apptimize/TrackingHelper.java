package com.apptimize;

/**
 * Receives what the nodes of the view tree pass on: the payloads of their entries and the values of their rules.
 */
interface TrackingHelper {
    void accept(Object payload);
}
