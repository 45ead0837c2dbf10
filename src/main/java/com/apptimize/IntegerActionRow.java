package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 variant row: a row whose value is an integer.
 */
class IntegerActionRow extends ExperimentVariant {
    private final Integer value;

    IntegerActionRow(long id, double percent, Integer value) {
        super(id, percent);
        this.value = value;
    }

    Integer getValue() {
        return value;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
