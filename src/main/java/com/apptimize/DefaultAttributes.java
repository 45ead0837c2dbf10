/*
 * Builds a JSON object holding four integer defaults (0, 1, 3 and 5), each under a key from a
 * static string table. A put failure is logged, not thrown, so the object keeps any entries added
 * before the failure.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultAttributes extends JSONObject
{
    private static final String[] keys;
    
    DefaultAttributes() {
        try {
            this.put(DefaultAttributes.keys[1], 0);
            this.put(DefaultAttributes.keys[0], 1);
            this.put(DefaultAttributes.keys[3], 3);
            this.put(DefaultAttributes.keys[2], 5);
        }
        catch (JSONException ex) {
            Logger.warningForcedThrowable(LogTags.TAG, DefaultAttributes.keys[4], ex);
        }
    }
    
    static {
        // Strings are stored XOR-encoded with a repeating five-value key.
        final String[] encoded = { "", "", "", "", "" };
        final int[] key = { 5, 7, 34, 70, 46 };
        keys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Key values repeat every five characters, so the sixth character of a string is
                // XORed with key[0] again.
                chars[i] = (char)(chars[i] ^ key[i % 5]);
            }
            keys[n] = new String(chars).intern();
        }
    }
}
