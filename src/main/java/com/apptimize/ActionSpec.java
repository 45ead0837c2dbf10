package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action of the configuration: it adds its record to the user's state when any of its first conditions
 * or all of its second conditions hold. Every key of the server's format is blank in this build.
 */
class ActionSpec implements Node {
    private final TargetingSpec anyConditions;
    private final ActionList allConditions;
    private final ListItem target;

    ActionSpec(TargetingSpec anyConditions, ActionList allConditions, ListItem target) {
        this.anyConditions = anyConditions;
        this.allConditions = allConditions;
        this.target = target;
    }

    /**
     * Both condition lists are read from the action's own object, and the target from its
     * blank-key member. When that member is absent or is not an object, optJSONObject passes null
     * to ListItem.
     */
    static ActionSpec fromJson(JSONObject json, SdkContext context) throws JSONException {
        return new ActionSpec(TargetingSpec.fromJson(json, context), ActionList.fromJson(json, context),
                new ListItem(json.optJSONObject("")));
    }

    /**
     * Mirrors fromJson: the conditions write into this object and the target into a nested object
     * under the blank key, so a round trip keeps the same shape.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        anyConditions.writeTo(json);
        allConditions.writeTo(json);
        JSONObject targetJson = new JSONObject();
        target.writeTo(targetJson);
        return json.put("", targetJson);
    }

    public List<Condition> getAnyConditions() {
        return anyConditions.getRules();
    }

    public List<Condition> getAllConditions() {
        return allConditions.getRules();
    }

    public ListItem getTarget() {
        return target;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    /**
     * No children, so a walk sees the action itself and never enters its conditions or its target.
     */
    @Override
    public List<Node> getChildren() {
        return Collections.emptyList();
    }
}
