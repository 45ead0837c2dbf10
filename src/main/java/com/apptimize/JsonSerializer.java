package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one value of a JSON document: its type, and the id it is known by.
 */
abstract class JsonSerializer<T> {
    private static final String TYPE_KEY = "type";
    static final String ID_KEY = "id";

    final String typeName;

    /**
     * valueClass is not stored; only the type name reaches the JSON.
     */
    JsonSerializer(String typeName, Class<T> valueClass) {
        this.typeName = typeName;
    }

    JSONObject toJson(String id) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE_KEY, typeName);
        // This gives {"type": typeName, "id": id}; with org.json, a null id leaves the id key out.
        json.put(ID_KEY, id);
        return json;
    }
}
