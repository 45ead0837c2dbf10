/*
 * Immutable list of Condition objects that is read from and written to a JSONObject under keys
 * built in the static block. fromJson turns elements of a JSON array into Conditions via
 * Condition.fromJson, writeTo serializes them back with toJson, and getRules exposes the same
 * unmodifiable list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionList {
    private final List<Condition> entries;
    /**
     * Filled once at class load; fromJson reads the array at index 1 and writeTo writes to index
     * 0.
     */
    private static final String[] keys;

    static {
        // XOR-decode the JSON keys
        String[] encoded = {"", ""};
        keys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] ca = encoded[n].toCharArray();
            for (int i = 0; i < ca.length; i++) {
                // Each character is XORed with one of five fixed values chosen by its position
                // modulo 5, so position 7 uses the third value.
                int j = i % 5;
                if (j == 0) {
                    ca[i] ^= 125;
                } else if (j == 1) {
                    ca[i] ^= 102;
                } else if (j == 2) {
                    ca[i] ^= 49;
                } else if (j == 3) {
                    ca[i] ^= 14;
                } else {
                    ca[i] ^= 57;
                }
            }
            keys[n] = new String(ca).intern();
        }
    }

    public static final ActionList EMPTY = new ActionList(Collections.<Condition>emptyList());

    public ActionList(List<Condition> list) {
        // The list is copied before being wrapped, so later changes to the caller's list do not
        // reach this instance and callers cannot alter entries.
        this.entries = Collections.unmodifiableList(new ArrayList<Condition>(list));
    }

    static ActionList fromJson(final JSONObject object, final SdkContext sdkContext) throws JSONException {
        final int mode = ControlFlow.mode;

        final List<Condition> conditions = new ArrayList<Condition>();
        // optJSONArray returns null when the key is absent, which gives an empty ActionList
        // instead of an exception.
        final JSONArray actions = object.optJSONArray(keys[1]);

        if (actions != null) {
            int i = 0;
            while (i != actions.length()) {
                final Condition action = Condition.fromJson(actions.getJSONObject(i), sdkContext);
                conditions.add(action);

                ++i;
                if (mode != 0) break;
            }
        }

        return new ActionList(conditions);
    }

    void writeTo(final JSONObject object) throws JSONException {
        final int mode = ControlFlow.mode;
        // An empty list writes nothing, so the key stays absent from the object.
        if (!this.entries.isEmpty()) {
            final JSONArray jsonConditions = new JSONArray();
            for (final Condition condition : this.entries) {
                jsonConditions.put(condition.toJson());
                if (mode != 0) break;
            }
            object.put(keys[0], jsonConditions);
        }
    }

    List<Condition> getRules() {
        return this.entries;
    }
}
