package com.apptimize;

public class StringCharSequenceConverter implements Codec<String, CharSequence> {
    @Override
    public String toStringValue(CharSequence value) {
        return value.toString();
    }

    @Override
    public CharSequence toCharSequence(String value) {
        return value;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}
