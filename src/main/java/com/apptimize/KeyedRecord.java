/*
 * A JsonRecord for a named event from a source, with its own property map, built through an
 * ActionBuilder of the KEYED context.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KeyedRecord extends JsonRecord {
    private final EventSource source;
    private final String name;
    private final Map<String, Object> properties;

    public static ActionBaseBuilder<?> create() {
        return new ActionBuilder(BuilderContext.KEYED);
    }

    protected KeyedRecord(ActionBaseBuilder<?> builder) {
        super(builder);
        this.name = ActionBaseBuilder.getName(builder);
        this.source = ActionBaseBuilder.getSource(builder);
        this.properties = Collections.unmodifiableMap(new HashMap(ActionBaseBuilder.getProperties(builder)));
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        // toJson gets name, source and properties from here, while toLabelJson, which calls
        // writeFields alone, gets only name and source.
        writeFields(json);
        json.put("", new JSONObject(properties));
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("", this.name);
        json.put("", this.source.getKey());
    }
}
