package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant's entry in an Update: the variant and the metric values kept for it.
 * Every key of the server's format is blank in this build.
 */
class UpdateEntry {
    final Variant variant;
    final MetricValues values;

    UpdateEntry(Variant variant, MetricValues values) {
        this.variant = variant;
        this.values = values;
    }

    static UpdateEntry fromJson(JSONObject json, SdkContext context) throws JSONException {
        // The variant is required, since getJSONObject throws when it is missing; optJSONObject
        // gives null when the metric values are absent.
        return new UpdateEntry(Variant.fromJson(json.getJSONObject(""), context),
                MetricValues.fromJson(json.optJSONObject("")));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("", variant.toJson()).put("", values.toJson());
    }

    void clear() {
        // Only the metric values are cleared; the variant stays.
        values.clear();
    }
}
