package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * The write side of the local store, inside one transaction.
 */
public interface DatabaseEditor {
    void putString(String key, String value);

    void remove(String key);

    // Stores the records as rows, in their order
    void onEventsQueued(List<JsonRecord> events);

    // Removes the rows that the given objects were read from
    void onPayloadsReady(List<JSONObject> payloads);

    void setTransactionSuccessful();

    void endTransaction();
}
