/*
 * Holds one parsed version-4 configuration: a name, a revision, tags, keys, targeting and
 * bucketing specs, and lists of override, condition, action and audience-rule nodes. fromJson
 * validates the JSON and builds an instance through the private constructor, which makes every
 * list unmodifiable. toJson writes the instance back and leaves out empty optional lists. The
 * instance is a tree root for visitors: accept passes it to a visitor, getChildren exposes the
 * four node lists, and the find and collect methods run a ChainedVisitor that fills a holder or a
 * list. Failures in parsing and writing are rethrown unchanged through rethrow.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V4Config extends ConfigNode implements Attributes, Node {
    /**
     * Always 4 for parsed instances, because fromJson rejects any other value; it is -1 only from
     * the no-argument constructor.
     */
    private final int formatVersion;
    private final String name;
    private final int revision;
    /**
     * Optional in the JSON; a missing array parses to an empty list.
     */
    private final List<String> tags;
    /**
     * Parsed instances hold at least one key, and none of them is empty.
     */
    private final List<String> keys;
    /**
     * Parsed from, and written back into, the same top-level JSON object as the other fields.
     */
    private final TargetingSpec targeting;
    private final ActionList bucketing;
    private final List<OverrideSpec> overrides;
    private final List<ConditionSpec> conditions;
    private final List<ActionSpec> actions;
    private final List<AudienceRule> events;
    /**
     * fromJson uses indices 0 to 12, where 0, 4, 6 and 12 are exception messages and the rest are
     * field names. toJson writes the field names at 13 to 21.
     */
    private static final String[] jsonKeys;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        // Each character is XORed with a key chosen by its position modulo 5, with a five-key
        // cycle that differs from the logger's, and each result is interned.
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

    public V4Config()
    {
        // Leaves every reference null and both numbers at -1, so the list getters return null for
        // such an instance.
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

    
    private V4Config(int formatVersion, String name, int revision, List<String> tags, List<String> keys, TargetingSpec targeting, ActionList bucketing, List<OverrideSpec> overrides, List<ConditionSpec> conditions, List<ActionSpec> actions, List<AudienceRule> events)
    {
        // Each list is copied into a new ArrayList and wrapped unmodifiable, so later changes to
        // the caller's lists do not show through and the getters can return these lists directly.
        // Every list argument must be non-null.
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

    
    /**
     * Checks run in this order: version must be 4, name must be non-empty, revision and the keys
     * array must be present, every key must be non-empty, and there must be at least one key. The
     * nested specs are then parsed from the same object, and each element of an optional array
     * must be a JSON object.
     */
    public static V4Config fromJson(JSONObject json, SdkContext context) throws JSONException {
        try {
            int guard = ConfigRecord.controlFlag;
            // getInt throws JSONException when the field is missing or not numeric, and the catch
            // below passes it on unchanged.
            int formatVersion = json.getInt(jsonKeys[9]);
            if (formatVersion != 4) {
                throw new ConfigException(jsonKeys[6]);
            }
            String name = json.getString(jsonKeys[11]);
            // An empty name skips this block and reaches the ConfigException at the end of the try
            // block.
            if (name != null && !"".equals(name)) {
                int revision = json.getInt(jsonKeys[1]);
                List<String> tags = new ArrayList<>();
                JSONArray tagsJson = json.optJSONArray(jsonKeys[2]);
                if (tagsJson != null) {
                    for (int i = 0; i != tagsJson.length(); i++) {
                        tags.add(tagsJson.getString(i));
                        if (guard != 0) { Flags.state = !Flags.state; break; }
                    }
                }
                List<String> keys = new ArrayList<>();
                // Unlike tags, keys are read with getJSONArray, so a missing array makes parsing
                // fail.
                JSONArray keysJson = json.getJSONArray(jsonKeys[7]);
                for (int i = 0; i != keysJson.length(); i++) {
                    String key = keysJson.getString(i);
                    if (key == null || "".equals(key)) {
                        throw new ConfigException(jsonKeys[12]);
                    }
                    keys.add(key);
                    if (guard != 0) { break; }
                }
                // Catches an empty array: a keys field of [] passes the loop without error and is
                // rejected here.
                if (keys.size() == 0) {
                    throw new ConfigException(jsonKeys[0]);
                }
                // Both specs receive the whole config object and read their own fields from it.
                TargetingSpec targeting = TargetingSpec.fromJson(json, context);
                ActionList bucketing = ActionList.fromJson(json, context);
                List<OverrideSpec> overrides = new ArrayList<>();
                JSONArray overridesJson = json.optJSONArray(jsonKeys[5]);
                if (overridesJson != null) {
                    for (int i = 0; i != overridesJson.length(); i++) {
                        overrides.add(OverrideSpec.fromJson(overridesJson.getJSONObject(i), context));
                        if (guard != 0) { break; }
                    }
                }
                List<ConditionSpec> conditions = new ArrayList<>();
                JSONArray conditionsJson = json.optJSONArray(jsonKeys[10]);
                if (conditionsJson != null) {
                    for (int i = 0; i != conditionsJson.length(); i++) {
                        conditions.add(ConditionSpec.fromJson(conditionsJson.getJSONObject(i), context));
                        if (guard != 0) { break; }
                    }
                }
                List<ActionSpec> actions = new ArrayList<>();
                JSONArray actionsJson = json.optJSONArray(jsonKeys[8]);
                if (actionsJson != null) {
                    for (int i = 0; i != actionsJson.length(); i++) {
                        actions.add(ActionSpec.fromJson(actionsJson.getJSONObject(i), context));
                        if (guard != 0) { break; }
                    }
                }
                List<AudienceRule> events = new ArrayList<>();
                JSONArray eventsJson = json.optJSONArray(jsonKeys[3]);
                if (eventsJson != null) {
                    for (int i = 0; i < eventsJson.length(); i++) {
                        events.add(AudienceRule.fromJson(eventsJson.getJSONObject(i), context));
                        if (guard != 0) { break; }
                    }
                }
                // Reached only with a non-empty name and every required part parsed.
                return new V4Config(formatVersion, name, revision, tags, keys, targeting, bucketing, overrides, conditions, actions, events);
            }
            throw new ConfigException(jsonKeys[4]);
        } catch (Throwable thrown) {
            // Catching Throwable and rethrowing it through rethrow keeps its original type,
            // checked or not, instead of wrapping it.
            throw rethrow(thrown);
        }
    }

    
    @Override
    public JSONObject toJson() throws JSONException {
        try {
            JSONArray listJson;
            int guard = ConfigRecord.controlFlag;
            JSONObject json = new JSONObject();
            json.put(jsonKeys[14], this.formatVersion);
            json.put(jsonKeys[17], this.name);
            json.put(jsonKeys[19], this.revision);
            if (!this.tags.isEmpty()) {
                JSONArray tagsJson = new JSONArray();
                for (String tag : this.tags) {
                    tagsJson.put(tag);
                    if (guard != 0) {
                        break;
                    }
                }
                json.put(jsonKeys[21], tagsJson);
            }
            JSONArray keysJson = new JSONArray();
            for (String key : this.keys) {
                keysJson.put(key);
                if (guard != 0) {
                    break;
                }
            }
            json.put(jsonKeys[20], keysJson);
            // targeting and bucketing are handed this same object to write into, not a nested one.
            this.targeting.writeTo(json);
            this.bucketing.writeTo(json);
            if (!this.overrides.isEmpty()) {
                JSONArray overridesJson = new JSONArray();
                for (OverrideSpec override : this.overrides) {
                    overridesJson.put(override.toJson());
                    if (guard != 0) {
                        break;
                    }
                }

                json.put(jsonKeys[18], overridesJson);
            }
            if (!this.conditions.isEmpty()) {
                listJson = new JSONArray();
                for (ConditionSpec condition : this.conditions) {
                    listJson.put(condition.toJson());
                    if (guard != 0) {
                        break;
                    }
                }
                json.put(jsonKeys[15], listJson);
            }
            if (!this.actions.isEmpty()) {
                listJson = new JSONArray();
                for (ActionSpec action : this.actions) {
                    listJson.put(action.toJson());
                    if (guard != 0) {
                        break;
                    }
                }

                json.put(jsonKeys[16], listJson);
            }
            if (!this.events.isEmpty()) {
                listJson = new JSONArray();
                for (AudienceRule event : this.events) {
                    listJson.put(event.toJson());
                    if (guard != 0) {
                        break;
                    }
                }

                json.put(jsonKeys[13], listJson);
                // Returns the same object as the final return below.
                return json;
            }

            return json;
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
        // For parsed instances the list is unmodifiable, so callers cannot change the
        // configuration through it.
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
        // The AtomicReference is a holder for the visitor to fill. It starts empty, so the result
        // is null unless VariantFinder sets it.
        AtomicReference<Variant> ref = new AtomicReference<Variant>();
        this.accept(new ChainedVisitor(new VariantFinder(this, variantId, ref)));
        return ref.get();
    }

    @Override
    public List<ListItem> collectRecords() {
        // Each call builds a fresh list by running a visitor over this tree; collectVariants and
        // collectSegments work the same way.
        ArrayList<ListItem> records = new ArrayList<ListItem>();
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
        // Passes only this node to the visitor and returns its answer; any walk into getChildren
        // is up to the visitor.
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        // Children come in this order: overrides, conditions, actions, events. Targeting and
        // bucketing are not included, and each call returns a new unmodifiable list.
        List<Node> children = new ArrayList<Node>();
        children.addAll(overrides);
        children.addAll(conditions);
        children.addAll(actions);
        children.addAll(events);
        return Collections.unmodifiableList(children);
    }

    /**
     * The cast to the type parameter is unchecked and erased, so the original throwable is thrown
     * as is and no throws clause is needed for checked types. The method never returns; its
     * RuntimeException return type only lets callers write throw rethrow(...) so their method
     * visibly ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
