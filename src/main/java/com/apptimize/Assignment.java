package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One custom attribute map of the user: names with their values; in JSON, [name, value, name, value, ...].
 */
class Assignment extends HashMap<String, Object> {
    static Assignment fromJson(JSONArray json) throws JSONException {
        Assignment assignment = new Assignment();
        // Reads name-value pairs. A trailing name without a value is dropped, e.g. [a, 1, b] gives
        // {a=1}.
        for (int i = 0; i + 1 < json.length(); i += 2) {
            assignment.put(json.getString(i), json.get(i + 1));
        }
        return assignment;
    }

    JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (Map.Entry<String, Object> entry : entrySet()) {
            // A HashMap keeps no order, so pairs may come out in a different order than they were
            // read.
            json.put(entry.getKey()).put(entry.getValue());
        }
        return json;
    }
}
