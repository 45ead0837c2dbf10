package com.apptimize;

/**
 * Knows whether the app is in the background, and tells its listeners when that changes.
 */
interface ForegroundMonitor extends LifecycleListenerRegistry {
    boolean isInBackground();
}
