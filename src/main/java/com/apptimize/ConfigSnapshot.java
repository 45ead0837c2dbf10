package com.apptimize;

/**
 * The state of a bridge as this process last checked it: its owner's version.
 */
class ConfigSnapshot {
    final CacheEntry outer;
    /**
     * Volatile so that a mark made on one thread is seen by the others.
     */
    private volatile long checkedVersion;

    ConfigSnapshot(CacheEntry outer) {
        this.outer = outer;
    }

    // Reads the owner's state again from its store
    void reload() {
        if (outer.owner instanceof ConfigListener) {
            ((ConfigListener) outer.owner).loadFromStore();
        }
        // Marked after the reload, so the checked version is the one loaded; it is marked even
        // when the owner is not a ConfigListener.
        markChecked();
    }

    // The owner's state as it stands is the checked one
    void markChecked() {
        checkedVersion = outer.currentVersion();
    }

    long getCheckedVersion() {
        return checkedVersion;
    }
}
