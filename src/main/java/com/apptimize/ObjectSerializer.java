/*
 * Describes a JSON object type: the base description from JsonSerializer, plus one nested
 * description per field under "fields", each produced with that field's name as its id.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a JSON object by the description of each of its values.
 */
class ObjectSerializer extends JsonSerializer<JSONObject> {
    private static final String TYPE_NAME = "object";
    private static final String FIELDS_KEY = "fields";

    private final Map<String, JsonSerializer<?>> fields;

    ObjectSerializer(Map<String, JsonSerializer<?>> fields) {
        super(TYPE_NAME, JSONObject.class);
        // The map is copied, so later changes to the caller's map leave this description as it
        // was.
        this.fields = new HashMap<>(fields);
    }

    @Override
    JSONObject toJson(String id) throws JSONException {
        JSONObject json = super.toJson(id);
        JSONObject described = new JSONObject();
        for (Map.Entry<String, JsonSerializer<?>> field : fields.entrySet()) {
            described.put(field.getKey(), field.getValue().toJson(field.getKey()));
        }
        json.put(FIELDS_KEY, described);
        return json;
    }
}
