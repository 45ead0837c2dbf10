/*
 * Converts the array value of a v3 json row to and from a list of entries, each wrapping one
 * Selector parsed from, or written back as, one JSON object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An entry of a v3 json row: the records it carries.
 */
class JsonEntry {
    final Selector content;

    JsonEntry(Selector content) {
        this.content = content;
    }

    static List<JsonEntry> fromJson(JSONArray array) throws JSONException {
        List<JsonEntry> entries = new ArrayList<JsonEntry>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object; getJSONObject throws JSONException otherwise,
            // which fails the whole list.
            entries.add(new JsonEntry(Selector.fromJson(array.getJSONObject(i))));
        }
        return entries;
    }

    static JSONArray toJson(List<JsonEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (JsonEntry entry : entries) {
            array.put(entry.content.toJson());
        }
        return array;
    }
}
