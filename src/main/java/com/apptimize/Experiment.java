/*
 * Parses an experiment definition from JSON, validating it along the way, and can write it back
 * out. The private constructor, reached through fromJson, reads a name and type, an optional
 * control variant, a variant list, optional tags and optional conditions. It throws
 * ConfigException when the name is empty, the type is not one of five accepted values, a control
 * and variants are both present, neither is present, or the variant percentages add up to more
 * than the limit. Every JSON key and message comes from the strings table, which the static
 * initializer fills when the class loads, before any parsing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {

    private final String experimentName;
    private final ExperimentVariant control;
    private final List<ExperimentVariant> variants;
    private final String type;
    private final Set<String> tags;
    private final Set<Condition> conditions;

    /**
     * Table of JSON keys and messages, read by fixed index and filled once in the static block
     * below.
     */
    private static final String[] strings;

    private Experiment(JSONObject json, SdkContext sdkContext) throws JSONException {
        this.experimentName = json.getString(strings[9]);
        if (experimentName == null || "".equals(experimentName)) {
            throw new ConfigException(strings[10]);
        }

        this.type = json.getString(strings[7]);
        // The type must match one of five table entries; it is validated before any variant is
        // parsed because every variant parser receives it.
        if (!strings[1].equals(type) && !strings[16].equals(type) &&
                !strings[6].equals(type) && !strings[8].equals(type) && !strings[12].equals(type)) {
            throw new ConfigException(strings[2]);
        }

        this.control = json.isNull(strings[14]) ? null : ExperimentVariant.fromJson(json.getJSONObject(strings[0]), type);

        List<ExperimentVariant> variantList = new ArrayList<ExperimentVariant>();
        final JSONArray jsonVariants = json.getJSONArray(strings[4]);
        // An empty array gives an empty variant list here; the check below then decides whether
        // that is allowed.
        for (int i = 0; i != jsonVariants.length(); ++i) {
            variantList.add(ExperimentVariant.fromJson(jsonVariants.getJSONObject(i), type));
        }

        // Only two shapes are allowed: a variant list with no control, or a control with no
        // variants.
        if (variantList.size() > 0) {
            if (control != null) {
                throw new ConfigException(strings[15]);
            }
            double totalPercent = 0.0;
            for (ExperimentVariant v : variantList) {
                totalPercent += v.getPercent();
            }
            // The 0.01 slack absorbs floating-point rounding when summing shares: 33.34 + 33.33 +
            // 33.33 sums to about 100.0 and passes, while 60 + 50 = 110 throws.
            if (totalPercent > 100.01) {
                throw new ConfigException(strings[11]);
            }
        } else if (control == null) {
            throw new ConfigException(strings[5]);
        }

        // Wrapped read-only, so getVariants can return the list directly without callers being
        // able to change it.
        this.variants = Collections.unmodifiableList(variantList);
        for (ExperimentVariant v : variantList) {
            checkVariant(v);
        }
        if (control != null) {
            checkVariant(control);
        }

        // Tags and conditions are optional: optJSONArray returns null for a missing key, which
        // leaves an empty set.
        Set<String> tagSet = new HashSet<String>();
        final JSONArray jsonArray = json.optJSONArray(strings[3]);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // A tag repeated in the JSON array is stored once because the set keeps a single
                // copy.
                tagSet.add(jsonArray.getString(i));
            }
        }
        this.tags = Collections.unmodifiableSet(tagSet);

        Set<Condition> conditionSet = new HashSet<Condition>();
        final JSONArray jsonConditions = json.optJSONArray(strings[13]);
        if (jsonConditions != null) {
            for (int i = 0; i < jsonConditions.length(); ++i) {
                // Each condition is built with the shared SdkContext; conditions that are equal
                // under Condition's equals and hashCode collapse into one set entry.
                conditionSet.add(Condition.fromJson(jsonConditions.getJSONObject(i), sdkContext));
            }
        }
        this.conditions = Collections.unmodifiableSet(conditionSet);
    }

    private void checkVariant(ExperimentVariant v) {
        // No checks are performed on variants
    }

    /**
     * The only way to build an Experiment; a validation or parse failure propagates to the caller
     * and no instance is returned.
     */
    public static Experiment fromJson(JSONObject json, SdkContext sdkContext) throws JSONException {
        return new Experiment(json, sdkContext);
    }

    /**
     * Writes every field; tags and conditions are always present, as empty arrays when there are
     * none.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(strings[21], experimentName);
        json.put(strings[18], type);
        // A null control is written as JSONObject.NULL so the entry appears whether or not a
        // control exists.
        if (control == null) {
            json.put(strings[17], JSONObject.NULL);
        } else {
            json.put(strings[22], ExperimentVariant.toJson(control));
        }

        JSONArray variantsJson = new JSONArray();
        for (ExperimentVariant v : variants) {
            variantsJson.put(ExperimentVariant.toJson(v));
        }
        json.put(strings[23], variantsJson);

        JSONArray tagsJson = new JSONArray();
        // Output order of tags and conditions follows HashSet iteration, so it can differ from the
        // order they were read in.
        for (String s : tags) {
            tagsJson.put(s);
        }
        json.put(strings[19], tagsJson);

        JSONArray conditionsJson = new JSONArray();
        for (Condition condition : conditions) {
            conditionsJson.put(condition.toJson());
        }
        json.put(strings[20], conditionsJson);

        return json;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public ExperimentVariant getControl() {
        return control;
    }

    public List<ExperimentVariant> getVariants() {
        return variants;
    }

    // Decodes the XOR-encoded lookup strings
    static {
        // Each character is XORed with a key chosen by pos % 5 and the result is interned; for
        // example, position 7 gives 7 % 5 = 2 and key 28.
        String[] encrypted = {"", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decryptedStrings = new String[encrypted.length];
        for (int index = 0; index < encrypted.length; index++) {
            char[] decryptBufferArray = encrypted[index].toCharArray();
            for (int pos = 0; pos < decryptBufferArray.length; pos++) {
                int cipherKey;
                switch (pos % 5) {
                    case 0:
                        cipherKey = 51;
                        break;
                    case 1:
                        cipherKey = 87;
                        break;
                    case 2:
                        cipherKey = 28;
                        break;
                    case 3:
                        cipherKey = 28;
                        break;
                    default:
                        cipherKey = 18;
                        break;
                }
                decryptBufferArray[pos] = (char) (decryptBufferArray[pos] ^ cipherKey);
            }
            decryptedStrings[index] = new String(decryptBufferArray).intern();
        }
        strings = decryptedStrings;
    }

}
