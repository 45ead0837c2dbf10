/*
 * Serializes a JSONArray setting by wrapping a serializer for its elements. The inner serializer's
 * JSON description is nested inside this one's base description.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayValue extends JsonSerializer<JSONArray> {
    private JsonSerializer<?> valueSource;

    /**
     * The superclass gets a fixed type name and JSONArray.class, and the inner serializer
     * describes the element type.
     */
    public JsonArrayValue(final JsonSerializer<?> inner) {
        super(strings[0], JSONArray.class);
        this.valueSource = inner;
    }

    @Override
    public JSONObject toJson(String id) throws JSONException {
        final JSONObject base = super.toJson(id);
        base.put(strings[1], valueSource.toJson(id));
        return base;
    }
    private static final String[] strings;
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // XOR with a rotating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }
}
