package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one component of the app (an activity, a fragment, a view) by its properties.
 */
class ClientContext {
    final Map<String, Object> properties;

    ClientContext(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Matches this context, used as a prototype, against another: every property of this one must be equal
     * in the other (or, where the other lacks it, in the lookup).
     * @return the number of properties matched, or -1 if one differs.
     */
    int match(ClientContext other, ValueLookup lookup) {
        int matched = 0;
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            String key = property.getKey();
            // Uses containsKey, so a property the other holds as null counts as present and is not
            // looked up.
            Object actual = other.properties.containsKey(key) ? other.properties.get(key) : lookup.get(key);
            // A single differing property fails the whole match.
            if (!DeviceId.looseEquals(property.getValue(), actual)) {
                return -1;
            }
            // E.g. a three-property prototype that fully matches scores 3. An empty prototype
            // matches anything, scoring 0.
            matched++;
        }
        return matched;
    }

    /**
     * The properties of a path of contexts in one JSON object; a later context's property wins.
     */
    static JSONObject merge(List<ClientContext> contexts) throws JSONException {
        Map<String, Object> merged = new HashMap<String, Object>();
        for (ClientContext context : contexts) {
            // A later context overwrites earlier keys, e.g. {a=1} then {a=2} merges to a=2.
            merged.putAll(context.properties);
        }
        return JsonUtils.toJsonObject(merged);
    }
}
