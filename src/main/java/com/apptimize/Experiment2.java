package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment2 extends ConfigNode implements Attributes, Node {
    private final int formatVersion;
    private final String name;
    private final int revision;
    private final List<String> tags;
    private final List<String> keys;
    private final TargetingSpec targeting;
    private final ActionList bucketing;
    private final List<OverrideSpec> overrides;
    private final List<ConditionSpec> conditions;
    private final List<ActionSpec> actions;
    private final List<AudienceRule> events;
    private static final String[] jsonKeys;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 51;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            encoded[index] = new String(chars).intern();
        }
        jsonKeys = encoded;
    }

    public Experiment2()
    {
        formatVersion = -1;
        name = null;
        revision = -1;
        tags = null;
        keys = null;
        targeting = null;
        bucketing = null;
        overrides = null;
        conditions = null;
        actions = null;
        events = null;
    }

    
    private Experiment2(int formatVersion, String name, int revision, List<String> tags, List<String> keys, TargetingSpec targeting, ActionList bucketing, List<OverrideSpec> overrides, List<ConditionSpec> conditions, List<ActionSpec> actions, List<AudienceRule> events)
    {
        this.formatVersion = formatVersion;
        this.name = name;
        this.revision = revision;
        this.tags = Collections.unmodifiableList(new ArrayList<String>(tags));
        this.keys = Collections.unmodifiableList(new ArrayList<String>(keys));
        this.targeting = targeting;
        this.bucketing = bucketing;
        this.overrides = Collections.unmodifiableList(new ArrayList<OverrideSpec>(overrides));
        this.conditions = Collections.unmodifiableList(new ArrayList<ConditionSpec>(conditions));
        this.actions = Collections.unmodifiableList(new ArrayList<ActionSpec>(actions));
        this.events = Collections.unmodifiableList(new ArrayList<AudienceRule>(events));
    }

    
    public static Experiment2 fromJson(JSONObject json, SdkContext context) throws JSONException {
        try {
            int _bcVer = Build2.controlFlag;
            int formatVersion = json.getInt(jsonKeys[9]);
            if (formatVersion != 4) {
                throw new ConfigException(jsonKeys[6]);
            }
            String name = json.getString(jsonKeys[11]);
            if (name != null && !"".equals(name)) {
                int revision = json.getInt(jsonKeys[1]);
                List<String> tags = new ArrayList<>();
                JSONArray tagsJson = json.optJSONArray(jsonKeys[2]);
                if (tagsJson != null) {
                    for (int i = 0; i != tagsJson.length(); i++) {
                        tags.add(tagsJson.getString(i));
                        if (_bcVer != 0) { Flags.state = !Flags.state; break; }
                    }
                }
                List<String> keys = new ArrayList<>();
                JSONArray keysJson = json.getJSONArray(jsonKeys[7]);
                for (int i = 0; i != keysJson.length(); i++) {
                    Object rv = keysJson.getString(i);
                    if (rv == null || "".equals(rv)) {
                        throw new ConfigException(jsonKeys[12]);
                    }
                    keys.add((String)rv);
                    if (_bcVer != 0) { break; }
                }
                if (keys.size() == 0) {
                    throw new ConfigException(jsonKeys[0]);
                }
                TargetingSpec targeting = TargetingSpec.fromJson(json, context);
                ActionList bucketing = ActionList.fromJson(json, context);
                List<OverrideSpec> overrides = new ArrayList<>();
                JSONArray overridesJson = json.optJSONArray(jsonKeys[5]);
                if (overridesJson != null) {
                    for (int i = 0; i != overridesJson.length(); i++) {
                        Object rv2 = OverrideSpec.fromJson(overridesJson.getJSONObject(i), context);
                        overrides.add((OverrideSpec)rv2);
                        if (_bcVer != 0) { break; }
                    }
                }
                List<ConditionSpec> conditions = new ArrayList<>();
                JSONArray conditionsJson = json.optJSONArray(jsonKeys[10]);
                if (conditionsJson != null) {
                    for (int i = 0; i != conditionsJson.length(); i++) {
                        Object rv3 = ConditionSpec.fromJson(conditionsJson.getJSONObject(i), context);
                        conditions.add((ConditionSpec)rv3);
                        if (_bcVer != 0) { break; }
                    }
                }
                List<ActionSpec> actions = new ArrayList<>();
                JSONArray actionsJson = json.optJSONArray(jsonKeys[8]);
                if (actionsJson != null) {
                    for (int i = 0; i != actionsJson.length(); i++) {
                        Object rv4 = actionsJson.getJSONObject(i);
                        ActionSpec as = ActionSpec.fromJson((JSONObject)rv4, context);
                        actions.add(as);
                        if (_bcVer != 0) { break; }
                    }
                }
                List<AudienceRule> events = new ArrayList<>();
                JSONArray eventsJson = json.optJSONArray(jsonKeys[3]);
                if (eventsJson != null) {
                    for (int i = 0; i < eventsJson.length(); i++) {
                        Object rv5 = eventsJson.getJSONObject(i);
                        AudienceRule r = AudienceRule.fromJson((JSONObject)rv5, context);
                        events.add(r);
                        if (_bcVer != 0) { break; }
                    }
                }
                Object _tmp = new Experiment2(formatVersion, name, revision, tags, keys, targeting, bucketing, overrides, conditions, actions, events);
                return (Experiment2)_tmp;
            }
            throw new ConfigException(jsonKeys[4]);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    
    @Override
    public JSONObject toJson() throws JSONException {
        try {
            JSONArray tRevData;
            int _bcVar1 = Build2.controlFlag;
            JSONObject r = new JSONObject();
            JSONObject jsonObject = r;
            String str = jsonKeys[14];
            int i = this.formatVersion;
            jsonObject.put(str, i);
            JSONObject jsonObject2 = r;
            String str2 = jsonKeys[17];
            String str3 = this.name;
            jsonObject2.put(str2, str3);
            JSONObject jsonObject3 = r;
            String str4 = jsonKeys[19];
            int i2 = this.revision;
            jsonObject3.put(str4, i2);
            if (!this.tags.isEmpty()) {
                JSONArray j = new JSONArray();
                for (String tag : this.tags) {
                    j.put(tag);
                    if (_bcVar1 != 0) {
                        break;
                    }
                }
                r.put(jsonKeys[21], j);
            }
            JSONArray j2 = new JSONArray();
            for (String key : this.keys) {
                j2.put(key);
                if (_bcVar1 != 0) {
                    break;
                }
            }
            r.put(jsonKeys[20], j2);
            this.targeting.writeTo(r);
            this.bucketing.writeTo(r);
            if (!this.overrides.isEmpty()) {
                JSONArray j3 = new JSONArray();
                for (OverrideSpec override : this.overrides) {
                    j3.put(override.toJson());
                    if (_bcVar1 != 0) {
                        break;
                    }
                }

                r.put(jsonKeys[18], j3);
            }
            if (!this.conditions.isEmpty()) {
                tRevData = new JSONArray();
                for (ConditionSpec condition : this.conditions) {
                    tRevData.put(condition.toJson());
                    if (_bcVar1 != 0) {
                        break;
                    }
                }
                r.put(jsonKeys[15], tRevData);
            }
            if (!this.actions.isEmpty()) {
                tRevData = new JSONArray();
                for (ActionSpec action : this.actions) {
                    tRevData.put(action.toJson());
                    if (_bcVar1 != 0) {
                        break;
                    }
                }

                r.put(jsonKeys[16], tRevData);
            }
            if (!this.events.isEmpty()) {
                tRevData = new JSONArray();
                for (AudienceRule event : this.events) {
                    tRevData.put(event.toJson());
                    if (_bcVar1 != 0) {
                        break;
                    }
                }

                r.put(jsonKeys[13], tRevData);
                return r;
            }

            return r;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public int getRevision() {
        return this.revision;
    }

    @Override
    public List<String> getKeys() {
        return this.keys;
    }

    @Override
    public List<Condition> getTargetingRules() {
        return this.targeting.getRules();
    }

    @Override
    public List<Condition> getBucketingRules() {
        return this.bucketing.getRules();
    }

    public List<AudienceRule> getEvents() {
        return this.events;
    }

    public List<ConditionSpec> getConditions() {
        return this.conditions;
    }

    public Variant findVariant(long variantId)
    {
        AtomicReference<Variant> ref = new AtomicReference<Variant>();
        this.accept(new ChainedVisitor(new VariantFinder(this, variantId, ref)));
        return ref.get();
    }

    @Override
    public List<Target2> collectRecords() {
        ArrayList<Target2> records = new ArrayList<Target2>();
        accept(new ChainedVisitor(new RecordCollector(this, records)));
        return records;
    }

    public List<ActionSpec> getActions() {
        return this.actions;
    }

    public List<Variant> collectVariants()
    {
        ArrayList<Variant> variants = new ArrayList<Variant>();
        accept(new ChainedVisitor(new VariantCollector(this, variants)));
        return variants;
    }

    public List<AudienceRule> collectSegments() {
        ArrayList<AudienceRule> segments = new ArrayList<AudienceRule>();
        accept(new ChainedVisitor(new SegmentCollector(this, segments)));
        return segments;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<Node>();
        children.addAll(overrides);
        children.addAll(conditions);
        children.addAll(actions);
        children.addAll(events);
        return Collections.unmodifiableList(children);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
