package com.apptimize;

/**
 * The owner of a PersistentStore: its version, and what it does when its store loads, flushes and has saved.
 */
interface ConfigListener {
    /**
     * CacheEntry reports this version for the owner in place of its own.
     */
    long getVersion();

    void loadFromStore();

    void flushStore();

    // Called when the store has saved the owner's values
    void reportVersion();
}
