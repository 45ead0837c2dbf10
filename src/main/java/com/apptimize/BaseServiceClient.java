package com.apptimize;

/**
 * A process's client of the SDK's Service: it binds the Service, registers with it, and hands it the calls
 * that the other processes must see.
 */
abstract class BaseServiceClient {
    /**
     * The id of the process this client speaks for.
     */
    abstract int getPid();

    /**
     * Binding comes first. The client registers only once the Service connects.
     */
    abstract void bind();

    // A call to run in every registered process
    abstract void trackEvent(String eventName, String appKey, long eventTime, Object[] parameters);

    // A call to run in the Service's process
    abstract void trackRecord(String recordName, String appKey, long eventTime, Object[] arguments);

    /**
     * Set before binding so replies from the Service have somewhere to go.
     */
    abstract void setCallback(ServiceCallback callback);

    // Asks for the focus: one process at a time holds it
    abstract void register();

    // Gives the focus back
    abstract void unregister();

    // Pauses every registered process
    abstract void stop();
}
