package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record that a list entry of the configuration carries, kept as the JSON fields it came with.
 */
class Target2 {
    private final Map<Object, Object> fields;

    Target2(JSONObject json) {
        this.fields = json == null ? new HashMap<Object, Object>() : JsonUtils.toJavaMap(json);
    }

    void writeTo(JSONObject json) throws JSONException {
        JSONObject own = JsonUtils.toJsonObject(fields);
        for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, own.get(key));
        }
    }

    static List<Target2> fromJson(JSONArray array) throws JSONException {
        List<Target2> records = new ArrayList<Target2>();
        for (int i = 0; i < array.length(); i++) {
            records.add(new Target2(array.getJSONObject(i)));
        }
        return records;
    }

    static JSONArray toJson(List<Target2> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (Target2 record : records) {
            JSONObject json = new JSONObject();
            record.writeTo(json);
            array.put(json);
        }
        return array;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Target2 && fields.equals(((Target2) other).fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }
}
