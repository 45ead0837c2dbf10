/*
 * Parses one rule-set configuration from JSON and can write it back. The constructor reads and
 * checks a version, a name, a revision and a non-empty tag list, throwing ConfigException at the
 * first failure, then parses experiments from one or two arrays and optional steps. collectRecords
 * gathers the ListItem records of every variant and control that is a JsonActionRow, plus those of
 * each step's selector. JSON keys and error messages come from a string table filled once at class
 * load.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleSet extends ConfigNode
{
    /**
     * Entries are looked up by fixed index, and the constructor and toJson use different indices,
     * so entries must not be reordered.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        // Each entry is unmasked once, when the class loads.
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = unmask(encoded[n]);
        }
    }

    // Reverses the XOR masking of the stored strings.
    private static String unmask(String encoded) {
        char[] chars = encoded.toCharArray();
        // Same cycling scheme with its own five constants; position 6 gives 6 % 5 = 1 and uses the
        // case-1 constant.
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    private final int version;
    private final String name;
    private final int revision;
    private final List<String> tags = new ArrayList<>();
    private final List<Experiment> rules = new ArrayList<>();
    private final List<Step> steps;

    /**
     * Lombok's SneakyThrows lets checked JSONExceptions from the getters leave the constructor
     * without a throws clause.
     */
    @SneakyThrows
    protected RuleSet(JSONObject experimentJson, SdkContext sdkContext) {
        super();

        // Only version 3 is accepted; any other value stops parsing before the remaining fields
        // are read.
        version = experimentJson.getInt(strings[11]);
        if (version != 3) {
            throw new ConfigException(strings[8]);
        }
        name = experimentJson.getString(strings[2]);
        if (name == null || "".equals(name)) {
            throw new ConfigException(strings[10]);
        }
        revision = experimentJson.getInt(strings[4]);

        // At least one tag is required and each must be non-empty; a missing array makes
        // getJSONArray throw.
        JSONArray tagsJsonArray = experimentJson.getJSONArray(strings[7]);
        for (int i = 0; i != tagsJsonArray.length(); i++) {
            final String item = tagsJsonArray.getString(i);
            if (item == null || "".equals(item)) {
                throw new ConfigException(strings[3]);
            }
            tags.add(item);
        }
        if (tags.size() == 0) {
            throw new ConfigException(strings[12]);
        }
        // The first array is required. The second is parsed into the same list only when its guard
        // key is present, so its experiments follow the first ones in rules.
        parseRules(rules, experimentJson, strings[5], sdkContext);
        if (experimentJson.has(strings[1])) {
            parseRules(rules, experimentJson, strings[0], sdkContext);
        }

        // steps is never null, only possibly empty, so toJson and collectRecords iterate it
        // without checks.
        steps = new ArrayList<>();
        if (experimentJson.has(strings[9])) {
            JSONArray jsonArray = experimentJson.getJSONArray(strings[6]);
            for (int i = 0; i < jsonArray.length(); i++) {
                steps.add(Step.fromJson(jsonArray.getJSONObject(i)));
            }
        }
    }

    private static void parseRules(List<Experiment> rules, JSONObject jsonObject, String key, SdkContext sdkContext) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray(key);

        for (int i = 0; i != jsonArray.length(); i++) {
            // Each element must be an object, or getJSONObject throws and the whole parse fails.
            rules.add(Experiment.fromJson(jsonArray.getJSONObject(i), sdkContext));
        }
    }


    public static RuleSet fromJson(JSONObject experimentJson, SdkContext sdkContext)
    {
        return new RuleSet(experimentJson, sdkContext);
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(strings[18], version);
        json.put(strings[16], name);
        json.put(strings[15], revision);
        JSONArray tagsArray = new JSONArray();
        for (String tag: this.tags) { tagsArray.put(tag); }
        json.put(strings[17], tagsArray);
        JSONArray rulesArray = new JSONArray();
        for (Experiment rule: rules) { rulesArray.put(rule.toJson()); }
        json.put(strings[14], rulesArray);
        // Steps are always written, as an empty array when none were parsed.
        JSONArray stepsArray = new JSONArray();
        for (Step step: steps) { stepsArray.put(step.toJson()); }
        json.put(strings[13], stepsArray);

        return json;
    }

    @Override
    public List<ListItem> collectRecords()
    {
        List<ListItem> records = new ArrayList<>();

        // Records accumulate per rule, variants first and then the control, and all steps come
        // last. A rule with two JsonActionRow variants and a control of another type contributes
        // only the two variants' entries.
        for (Experiment rule : getRules())
        {
            for (ExperimentVariant variant : rule.getVariants())
            {
                if (variant instanceof JsonActionRow)
                {
                    for (JsonEntry entry : ((JsonActionRow) variant).getValues())
                    {
                        records.addAll(entry.content.items);
                    }
                }
            }

            // The control is not among getVariants, so it needs its own check.
            ExperimentVariant control = rule.getControl();
            if (control instanceof JsonActionRow)
            {
                for (JsonEntry entry : ((JsonActionRow) control).getValues()) {
                    records.addAll(entry.content.items);
                }
            }
        }
        for (Step step : steps) {
            records.addAll(step.selector.items);
        }

        return records;
    }

    @Override
    public int getRevision()
    {
        return revision;
    }

    @Override
    public List<String> getKeys()
    {
        // Read-only view; callers cannot add or remove tags.
        return Collections.unmodifiableList(tags);
    }

    public List<Experiment> getRules() {
        return Collections.unmodifiableList(rules);
    }
}
