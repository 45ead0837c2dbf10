/*
 * JSON object built from a DeviceInfo. The constructor stores three of its fields under keys taken
 * from a static table, which the class initializer fills by running each of three encoded entries
 * through decode. The context goes through JSONObject.wrap first, so it is converted to a
 * JSON-compatible value, while primary and secondary are put as given.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoJson extends JSONObject {
    /**
     * Filled once by the static initializer: index 0 is the context key, 2 the primary key and 1
     * the secondary key.
     */
    private static final String[] keys;

    final DeviceInfo outer;

    DeviceInfoJson(DeviceInfo outer) throws JSONException {
        int guard = StateFlags.mode;
        this.outer = outer;
        put(keys[0], JSONObject.wrap(outer.context));
        put(keys[2], outer.primary);
        put(keys[1], outer.secondary);
        if (guard != 0) {
            Flags.state = !Flags.state;
        }
    }

    static {
        String[] encoded = {"", "", ""};
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        keys = strings;
    }

    // XORs each char with a repeating five-value key
    private static String decode(String value) {
        char[] masks = value.toCharArray();
        for (int index = 0; index < masks.length; index++) {
            int rot;
            // Char i is XORed with the value picked by i % 5, so the pattern restarts every five
            // chars; applying decode twice gives back the input.
            switch (index % 5) {
                case 0:
                    rot = 29;
                    break;
                case 1:
                    rot = 123;
                    break;
                case 2:
                    rot = 59;
                    break;
                case 3:
                    rot = 26;
                    break;
                default:
                    rot = 121;
                    break;
            }
            masks[index] = (char) (masks[index] ^ rot);
        }
        // Interning makes equal decoded keys share one String instance.
        return new String(masks).intern();
    }
}
