package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 variant row: a code block row: its value names the variant's method.
 */
class BooleanActionRow extends ExperimentVariant {
    private final String value;

    BooleanActionRow(long id, double percent, String value) {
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
