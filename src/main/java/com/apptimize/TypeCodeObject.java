/*
 * A JSONObject subclass filled at construction with seven name-to-code pairs. The names come from
 * a string table unmasked once at class load, and the codes are 0 through 6, each used once. If a
 * put fails, it logs a warning with another table entry and the exception, and keeps the pairs
 * already put.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class TypeCodeObject extends JSONObject {
    private static final String[] keys;

    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        keys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            keys[n] = unmask(encoded[n]);
        }
    }

    // Reverses the XOR masking of the stored strings.
    private static String unmask(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each char is XORed with one of five constants by position modulo 5; position 8 gives 8 %
        // 5 = 3 and uses the case-3 constant.
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    // Maps each type name to its numeric type code.
    TypeCodeObject() {
        try {
            // Table indices do not follow code order; keys[5] is never a name, only the warning
            // text.
            put(keys[7], 4);
            put(keys[0], 1);
            put(keys[4], 0);
            put(keys[3], 3);
            put(keys[6], 2);
            put(keys[1], 6);
            put(keys[2], 5);
        } catch (JSONException e) {
            Logger.warningForcedThrowable(TypeCodeObject.class.getSimpleName(), keys[5], e);
        }
    }
}
