package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored value that is a JSON object.
 */
final class ObjectSettingImpl implements SettingKey<JSONObject> {
    @Override
    public JSONObject resolve(String key) throws JSONException {
        // The key is parsed as JSON text; text that is not an object throws JSONException.
        return new JSONObject(key);
    }
}
