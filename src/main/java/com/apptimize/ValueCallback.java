package com.apptimize;

import org.json.JSONException;

/**
 * The holder of a value that PersistentStore keeps: the key it is stored under, and its value to load and save.
 */
interface ValueCallback<T> {
    String getKey();

    // The stored value, or null when none is stored
    void load(T value);

    // Whether there is nothing to store, so that the stored value is removed
    boolean isEmpty();

    /**
     * The value to save, as put into a JSON object.
     */
    Object getValue() throws JSONException;
}
