/*
 * Codec between String and CharSequence: encoding calls toString on the sequence, and decoding
 * returns the same String, since String already implements CharSequence.
 */
package com.apptimize;

public class StringCharSequenceConverter implements Codec<String, CharSequence> {
    @Override
    public String encode(CharSequence value) {
        // A null value throws NullPointerException here.
        return value.toString();
    }

    @Override
    public CharSequence decode(String value) {
        return value;
    }

    @Override
    public Class<String> getInputType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getOutputType() {
        return CharSequence.class;
    }
}
