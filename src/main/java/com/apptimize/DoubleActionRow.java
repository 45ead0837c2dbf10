package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 variant row: a row whose value is a number.
 */
class DoubleActionRow extends ExperimentVariant {
    private final Double value;

    DoubleActionRow(long id, double percent, Double value) {
        super(id, percent);
        this.value = value;
    }

    Double getValue() {
        return value;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
