package com.apptimize;

/**
 * Counts the sync work in flight and tells its listeners of each change.
 */
interface ListenerRegistry {
    /**
     * The listener hears of every change to the in-flight count.
     */
    void register(PendingCountListener listener);
}
