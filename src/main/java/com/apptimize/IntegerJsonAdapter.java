/*
 * Passes Integer values through unchanged on encode. On decode it accepts a number only if its int
 * value equals the int value of some entry in the JSON object given at construction; otherwise it
 * throws a JSONException whose message is filled from a pattern recovered once in the static
 * initializer.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between Integer values and JSON numbers, accepting only
 * numbers that appear as values in the given JSON object.
 */
public class IntegerJsonAdapter implements Codec<Number, Integer> {

    private JSONObject json;

    private static final String format;

    static {
        format = unmask("");
    }

    // Reverses the XOR masking of the stored string.
    private static String unmask(String encoded) {
        // Each char is XORed with one of five constants chosen by its position modulo 5; position
        // 7 uses the case-2 constant. XOR with the same constant restores the original char.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 120;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    public IntegerJsonAdapter(final JSONObject json) {
        this.json = json;
    }

    @Override
    public Number encode(final Integer data) {
        return data;
    }

    @Override
    public Integer decode(final Number value) throws JSONException {
        // Every key is visited until a match, so the cost grows with the object's size; getInt
        // throws a JSONException if a value cannot be read as an int.
        Iterator<String> iterator = this.json.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            int allowed = this.json.getInt(key);
            // intValue truncates, so 3.7 is accepted when 3 is an allowed value, and 3 is what
            // comes back.
            int number = value.intValue();
            if (allowed == number) {
                return number;
            }
        }
        // Also reached when the object has no keys, since the loop never runs.
        throw new JSONException(String.format(format, value.intValue(), json));
    }

    @Override
    public Class<Number> getInputType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getOutputType() {
        return Integer.class;
    }
}
