/*
 * Adds a single string value, read from the builder at construction, to the JSON written by the
 * JsonRecord base; create supplies the builder for this payload's context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringPayload extends JsonRecord {

    private final String value;

    public static LabelBuilder<?> create() {
        return new TextLabelBuilder(BuilderContext.STRING_VALUE);
    }

    protected StringPayload(LabelBuilder<?> builder) {
        super(builder);
        this.value = builder.value();
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        json.put("", value);
    }

}
