package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 variant row: a row whose value is a string.
 */
class StringActionRow extends ExperimentVariant {
    private final String value;

    StringActionRow(long id, double percent, String value) {
        super(id, percent);
        this.value = value;
    }

    String getValue() {
        return value;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
