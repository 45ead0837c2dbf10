package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 variant row whose value is a list of entries, each carrying records.
 */
class JsonActionRow extends ExperimentVariant<List<JsonEntry>> {
    JsonActionRow(long id, double percent, List<JsonEntry> values) {
        super(id, percent, values);
    }

    List<JsonEntry> getValues() {
        return getValue();
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        // The entries are written in list order through JsonEntry.toJson; a null list throws
        // there.
        json.put("", JsonEntry.toJson(getValue()));
    }
}
