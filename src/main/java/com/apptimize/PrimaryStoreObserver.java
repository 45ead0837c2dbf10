package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the stored snapshot of SyncManager: once it is loaded, the owner's version is made known.
 * It stores the same snapshot as PrimaryStoreHandler.
 */
final class PrimaryStoreObserver implements ValueCallback<JSONObject> {
    final SyncManager outer;
    final SdkContext settings;

    PrimaryStoreObserver(SyncManager outer, SdkContext settings) {
        this.outer = outer;
        this.settings = settings;
    }

    @Override
    public String getKey() {
        // Blank, as every key of this build
        return "";
    }

    @Override
    public void load(JSONObject value) {
        outer.reportVersion();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Object getValue() throws JSONException {
        return outer.getSnapshot().toJson();
    }
}
