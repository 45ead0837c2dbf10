/*
 * Reads a variant from its JSON object, keeps it immutable, and writes it back with toJson in the
 * same field order as the constructor. As a node of the configuration tree its children are its
 * records, so a visitor that walks the tree reaches each record through the variant that sets it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant of an experiment: its targeting and bucketing rules, the ids and names of the variant and of its
 * test, the records it sets, and its version and cycle. Every key of the server's format is blank in this build.
 */
class Variant implements Node, Attributes {
    private final TargetingSpec targeting;
    private final ActionList bucketing;
    private final long variantId;
    private final Long testId;
    private final String testName;
    private final String testKey;
    private final String variantName;
    private final List<ConfigRecord> values;
    private final String testLabel;
    private final int version;
    private final int cycle;

    Variant(TargetingSpec targeting, ActionList bucketing, long variantId, Long testId, String testName, String testKey,
            String variantName, List<ConfigRecord> values, String testLabel, int version, int cycle) {
        this.targeting = targeting;
        this.bucketing = bucketing;
        this.variantId = variantId;
        this.testId = testId;
        this.testName = testName;
        this.testKey = testKey;
        this.variantName = variantName;
        // The records are copied before being wrapped, so later changes to the caller's list do
        // not reach the variant, and getValues hands out a view that rejects changes.
        this.values = Collections.unmodifiableList(new ArrayList<ConfigRecord>(values));
        this.testLabel = testLabel;
        this.version = version;
        this.cycle = cycle;
    }

    static Variant fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<ConfigRecord> values = new ArrayList<ConfigRecord>();
        JSONArray valuesJson = json.optJSONArray("");
        // A missing records array makes optJSONArray return null, which gives a variant with no
        // records; an element that is not a JSON object makes getJSONObject throw JSONException
        // out of fromJson.
        for (int i = 0; valuesJson != null && i < valuesJson.length(); i++) {
            values.add(ConfigRecord.parse(valuesJson.getJSONObject(i), context));
        }
        // The two ids use getLong, so a missing or non-numeric id throws JSONException; names,
        // label, version and cycle use the opt getters, which fall back to an empty string or
        // zero.
        return new Variant(TargetingSpec.fromJson(json, context), ActionList.fromJson(json, context),
                json.getLong(""), json.getLong(""), json.optString(""), json.optString(""), json.optString(""),
                values, json.optString(""), json.optInt(""), json.optInt(""));
    }

    JSONObject toJson() throws JSONException {
        JSONArray valuesJson = new JSONArray();
        for (ConfigRecord value : values) {
            valuesJson.put(value.toJson());
        }
        JSONObject json = new JSONObject();
        // Targeting and bucketing write their own entries into the same object before the
        // variant's fields are added.
        targeting.writeTo(json);
        bucketing.writeTo(json);
        return json.put("", variantId).put("", testId).put("", testName).put("", testKey).put("", variantName)
                .put("", valuesJson).put("", testLabel).put("", version).put("", cycle);
    }

    public long getVariantId() {
        return variantId;
    }

    public Long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestKey() {
        return testKey;
    }

    public String getVariantName() {
        return variantName;
    }

    public List<ConfigRecord> getValues() {
        return values;
    }

    public String getTestLabel() {
        return testLabel;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public List<Condition> getTargetingRules() {
        return targeting.getRules();
    }

    @Override
    public List<Condition> getBucketingRules() {
        return bucketing.getRules();
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        // A new list on each call, so whoever walks the tree cannot change the variant's records
        // through it.
        return new ArrayList<Node>(values);
    }
}
