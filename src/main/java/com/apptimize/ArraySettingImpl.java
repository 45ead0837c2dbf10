package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A stored value that is a JSON array.
 */
final class ArraySettingImpl implements SettingKey<JSONArray> {
    @Override
    public JSONArray resolve(String key) throws JSONException {
        // The key is parsed as the array's JSON text. Malformed text throws JSONException.
        return new JSONArray(key);
    }
}
