/*
 * Holds one record of a configuration list as a map of its JSON fields, converts arrays of such
 * records in both directions, and compares records by field content, so two items with the same
 * fields are equal and hash alike.
 */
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
class ListItem {
    private final Map<Object, Object> fields;

    ListItem(JSONObject json) {
        // A null object gives an empty record, which then writes no fields.
        this.fields = json == null ? new HashMap<Object, Object>() : JsonUtils.toJavaMap(json);
    }

    void writeTo(JSONObject json) throws JSONException {
        JSONObject own = JsonUtils.toJsonObject(fields);
        for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Overwrites any key of the same name that the target object already holds.
            json.put(key, own.get(key));
        }
    }

    static List<ListItem> fromJson(JSONArray array) throws JSONException {
        List<ListItem> records = new ArrayList<ListItem>();
        for (int i = 0; i < array.length(); i++) {
            // Every element must be a JSON object; getJSONObject throws otherwise, which aborts
            // the whole list.
            records.add(new ListItem(array.getJSONObject(i)));
        }
        return records;
    }

    static JSONArray toJson(List<ListItem> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (ListItem record : records) {
            JSONObject json = new JSONObject();
            record.writeTo(json);
            array.put(json);
        }
        return array;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListItem && fields.equals(((ListItem) other).fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }
}
