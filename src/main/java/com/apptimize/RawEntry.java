package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result row as the server sends it: its v3 row, the name of its experiment, its metric values and its id.
 * Every key of the server's format is blank in this build.
 */
class RawEntry {
    final ExperimentVariant row;
    final String name;
    final MetricValues extras;
    final String id;

    RawEntry(ExperimentVariant row, String name, MetricValues extras, String id) {
        this.row = row;
        this.name = name;
        this.extras = extras;
        this.id = id;
    }

    static RawEntry fromJson(JSONObject json) throws JSONException {
        // Every field reads the same blank key, so name and id come out equal. A missing key gives
        // an empty string, and optJSONObject gives null.
        return new RawEntry(ExperimentVariant.fromJson(json, json.optString("")), json.optString(""),
                MetricValues.fromJson(json.optJSONObject("")), json.optString(""));
    }
}
