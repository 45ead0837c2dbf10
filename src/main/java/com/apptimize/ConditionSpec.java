/*
 * Holds one self-contained configuration spec and converts it to and from JSON, with each record
 * going through ConfigRecord.parse and the record's own toJson. The spec is a winner or an instant
 * update depending only on whether winnerVariant is null. As a Node, it passes itself to the
 * visitor and exposes its records as children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A spec of the configuration that sets records by itself (a winner or an instant update): its key, its label,
 * its start and end time, the winning variant (none for an instant update) and its records. Every key of the server's format is blank in this build.
 */
class ConditionSpec implements Node {
    private final String key;
    private final String label;
    private final long timestamp;
    private final long endTime;
    private final Long winnerVariant;
    private final List<ConfigRecord> entities;

    ConditionSpec(String key, String label, long timestamp, long endTime, Long winnerVariant, List<ConfigRecord> entities) {
        this.key = key;
        this.label = label;
        this.timestamp = timestamp;
        this.endTime = endTime;
        this.winnerVariant = winnerVariant;
        // Copies the list and then wraps it, so later changes to the caller's list do not reach
        // the spec, and the list that getEntities returns cannot be modified.
        this.entities = Collections.unmodifiableList(new ArrayList<ConfigRecord>(entities));
    }

    static ConditionSpec fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<ConfigRecord> entities = new ArrayList<ConfigRecord>();
        JSONArray entitiesJson = json.optJSONArray("");
        // If the array is missing, optJSONArray returns null and the loop condition checks that
        // first, so the list stays empty.
        for (int i = 0; entitiesJson != null && i < entitiesJson.length(); i++) {
            entities.add(ConfigRecord.parse(entitiesJson.getJSONObject(i), context));
        }
        // The winner is read only when the value is a Number; any other value, or none, gives null
        // and so an instant update.
        return new ConditionSpec(json.getString(""), json.optString(""), json.optLong(""), json.optLong(""),
                json.opt("") instanceof Number ? json.getLong("") : null, entities);
    }

    JSONObject toJson() throws JSONException {
        JSONArray entitiesJson = new JSONArray();
        for (ConfigRecord entity : entities) {
            entitiesJson.put(entity.toJson());
        }
        // putOpt skips a null winnerVariant, so an instant update writes no winner value.
        return new JSONObject().put("", key).put("", label).put("", timestamp).put("", endTime)
                .putOpt("", winnerVariant).put("", entitiesJson);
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

    public long getEndTime() {
        return endTime;
    }

    public boolean isWinner() {
        return winnerVariant != null;
    }

    public Long getWinnerVariant() {
        return winnerVariant;
    }

    public boolean isInstantUpdate() {
        return winnerVariant == null;
    }

    public List<ConfigRecord> getEntities() {
        return entities;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        // Returns a new modifiable list, typed as Node, on each call.
        return new ArrayList<Node>(entities);
    }
}
