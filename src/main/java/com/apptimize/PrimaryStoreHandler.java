/*
 * Lets a store save and restore SyncManager's metrics snapshot under one key. getValue writes the
 * current snapshot as JSON, and load parses a stored one and swaps it in under the SyncManager's
 * lock.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps SyncManager's snapshot of metrics in its store.
 */
class PrimaryStoreHandler implements ValueCallback<JSONObject> {
    final SyncManager outer;
    final SdkContext settings;

    PrimaryStoreHandler(SyncManager outer, SdkContext settings) {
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
        // When nothing is stored yet, the current snapshot stays as it is.
        if (value == null) {
            return;
        }
        try {
            Update snapshot = Update.fromJson(value, settings);
            synchronized (outer) {
                outer.snapshot = snapshot;
            }
        } catch (JSONException e) {
            Logger.warningThrowable(SyncManager.TAG, "The stored metrics cannot be read", e);
            settings.getEventReporter().report(EventType.JSON_ERROR, e);
        }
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
