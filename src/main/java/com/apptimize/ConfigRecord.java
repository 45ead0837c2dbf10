package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record of the configuration (a variable or a list entry) with the targeting and bucketing rules that decide
 * whether it applies. Also holds the opaque flags and the key helpers of the records' callers.
 * Every key of the server's format is blank in this build, so the type is written and read under the blank key.
 */
abstract class ConfigRecord implements Node, Attributes {
    static int mode;
    static int guard;
    static int controlFlag;

    private final TargetingSpec targeting;
    private final ActionList bucketing;

    ConfigRecord(TargetingSpec targeting, ActionList bucketing) {
        this.targeting = targeting;
        this.bucketing = bucketing;
    }

    public abstract String getTypeName();

    protected abstract void writeJson(JSONObject json) throws JSONException;

    /**
     * Adds nothing by default.
     */
    public void collectItems(List<ListItem> items) {
    }

    @Override
    public List<Condition> getTargetingRules() {
        return targeting.getRules();
    }

    @Override
    public List<Condition> getBucketingRules() {
        return bucketing.getRules();
    }

    /**
     * The type goes in first, then targeting, bucketing and the subclass's own fields; a later put
     * under a key already written replaces the earlier value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", getTypeName());
        targeting.writeTo(json);
        bucketing.writeTo(json);
        writeJson(json);
        return json;
    }

    /**
     * Targeting and bucketing are read before the type is matched, so a record whose rules cannot
     * be read fails with JSONException whatever its type.
     */
    static ConfigRecord parse(JSONObject json, SdkContext context) throws JSONException {
        String type = json.getString("");
        TargetingSpec targeting = TargetingSpec.fromJson(json, context);
        ActionList bucketing = ActionList.fromJson(json, context);
        if (type.equals(ListRecord.typeName)) {
            return new ListRecord(new ListItem(json), targeting, bucketing);
        }
        if (type.equals(IndexedRecord.keys[2])) {
            return IndexedRecord.fromJson(json, targeting, bucketing);
        }
        // Any type other than the two matched above ends here, with the type as the message.
        throw new ConfigException(type);
    }

    /**
     * A null key gives the text "null" rather than null.
     */
    static String formatKey(String key) {
        return String.valueOf(key);
    }

    /**
     * The parts are joined with no separator, e.g. ("p", null, "n") gives "pn" and ("p", "s", "n")
     * gives "psn".
     */
    static String buildKey(String prefix, String scope, String name) {
        return scope == null ? prefix + name : prefix + scope + name;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        return Collections.emptyList();
    }
}
