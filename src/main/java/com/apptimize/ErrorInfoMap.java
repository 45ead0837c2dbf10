/*
 * A map that serves as the payload of a failed-save event; it records the setting key and the
 * message of the JSON exception.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class ErrorInfoMap extends HashMap<String, Object> {
    final PersistentStore owner;
    final ValueInfo valueInfo;
    final JSONException error;

    /**
     * Both entries are filled in the constructor: one holds the callback's key taken from
     * valueInfo and the other holds error.getMessage(), which may be null. Owner is only stored.
     * PersistentStore.saveAll builds one of these for each setting it fails to serialize.
     */
    ErrorInfoMap(PersistentStore owner, ValueInfo valueInfo, JSONException error) {
        this.owner = owner;
        this.valueInfo = valueInfo;
        this.error = error;

        this.put(strings[0], this.valueInfo.callback.getKey());
        this.put(strings[1], this.error.getMessage());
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
                    key = 115;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }
}
