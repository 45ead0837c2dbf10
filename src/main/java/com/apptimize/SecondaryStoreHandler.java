package com.apptimize;

/**
 * Keeps in SyncManager's store the version of the metrics that were last sent.
 */
final class SecondaryStoreHandler implements ValueCallback<Long> {
    final SyncManager outer;

    SecondaryStoreHandler(SyncManager outer) {
        this.outer = outer;
    }

    @Override
    public String getKey() {
        // Blank, as every key of this build
        return "";
    }

    @Override
    public void load(Long value) {
        // A null load keeps the version already held.
        if (value != null) {
            synchronized (outer) {
                outer.lastVersion = value;
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // Any negative version counts as empty, so a version of 0 is kept.
        return outer.getLastVersion() < 0;
    }

    @Override
    public Object getValue() {
        return outer.getLastVersion();
    }
}
