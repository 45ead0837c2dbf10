package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A spec of the configuration that sets records by itself (a winner or an instant update): its key, its label,
 * its time and its records. Every key of the server's format is blank in this build.
 */
class ConditionSpec implements Node {
    private final String key;
    private final String label;
    private final long timestamp;
    private final List<Build2> entities;

    ConditionSpec(String key, String label, long timestamp, List<Build2> entities) {
        this.key = key;
        this.label = label;
        this.timestamp = timestamp;
        this.entities = Collections.unmodifiableList(new ArrayList<Build2>(entities));
    }

    static ConditionSpec fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<Build2> entities = new ArrayList<Build2>();
        JSONArray entitiesJson = json.optJSONArray("");
        for (int i = 0; entitiesJson != null && i < entitiesJson.length(); i++) {
            entities.add(Build2.parse(entitiesJson.getJSONObject(i), context));
        }
        return new ConditionSpec(json.getString(""), json.optString(""), json.optLong(""), entities);
    }

    JSONObject toJson() throws JSONException {
        JSONArray entitiesJson = new JSONArray();
        for (Build2 entity : entities) {
            entitiesJson.put(entity.toJson());
        }
        return new JSONObject().put("", key).put("", label).put("", timestamp).put("", entitiesJson);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Build2> getEntities() {
        return entities;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        return new ArrayList<Node>(entities);
    }
}
