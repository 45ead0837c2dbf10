/*
 * Adds a name and a map of values to the JSON written by the JsonRecord base. The constructor
 * copies the builder's map into an unmodifiable HashMap, and writeExtras writes the name and then
 * the values as a nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ValuesPayload extends JsonRecord {

    private final String name;
    private final Map<String, Object> values;

    public static ScopedBuilder<?> create() {
        return new EventBuilder(BuilderContext.VALUES);
    }

    protected ValuesPayload(ScopedBuilder<?> builder) {
        super(builder);
        this.name = builder.name();
        // Because of this copy, changes made to the builder's map after construction do not reach
        // the output.
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(builder.values()));
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        json.put("", name);
        json.put("", new JSONObject(values));
    }

}
