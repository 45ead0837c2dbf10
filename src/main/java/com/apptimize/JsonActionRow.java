package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 variant row whose value is a list of entries, each carrying records.
 */
class JsonActionRow extends ExperimentVariant {
    private final List<JsonEntry> values;

    JsonActionRow(long id, double percent, List<JsonEntry> values) {
        super(id, percent);
        this.values = values;
    }

    List<JsonEntry> getValues() {
        return values;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put("", JsonEntry.toJson(values));
    }
}
