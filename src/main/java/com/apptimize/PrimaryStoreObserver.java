package com.apptimize;

import org.json.JSONObject;

/**
 * Watches the stored snapshot of SyncManager: once it is loaded, the owner's version is made known.
 * It stores the same snapshot as PrimaryStoreHandler.
 */
final class PrimaryStoreObserver extends PrimaryStoreHandler {

    PrimaryStoreObserver(SyncManager outer, SdkContext settings) {
        super(outer, settings);
    }

    @Override
    public void load(JSONObject value) {
        outer.reportVersion();
    }
}
