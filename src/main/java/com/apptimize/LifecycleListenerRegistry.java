package com.apptimize;

/**
 * Takes the listeners that are told of the app's launch, return and background.
 */
interface LifecycleListenerRegistry {
    /**
     * Nothing removes a listener through this interface.
     */
    void addListener(AppLifecycleListener listener);
}
