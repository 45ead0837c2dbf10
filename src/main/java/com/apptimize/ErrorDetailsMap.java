/*
 * A HashMap of error details that keeps its code and stack trace both as final fields and as two
 * map entries put by the constructor, along with the EventBus it belongs to.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorDetailsMap extends HashMap<String, Object> {
    final String code;
    final String stackTrace;
    final EventBus owner;

    ErrorDetailsMap(EventBus owner, String code, String stackTrace) {
        this.owner = owner;
        this.code = code;
        this.stackTrace = stackTrace;

        // Keys come from the static strings table, index 1 for the code and index 0 for the stack
        // trace; null values are stored as given.
        put(strings[1], code);
        put(strings[0], stackTrace);
    }

    /**
     * Filled at class initialization, before any constructor can read it.
     */
    private static final String[] strings = new String[]{decode(""), decode("")};

    // Reverses the repeating five-step XOR applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
