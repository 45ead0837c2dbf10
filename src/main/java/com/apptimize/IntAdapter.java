/*
 * Codec between JSON numbers and Java ints; encoding returns the Integer itself, since an Integer
 * already is a Number.
 */
package com.apptimize;

/**
 * Converts between int values and JSON numbers.
 */
class IntAdapter implements Codec<Number, Integer> {
    @Override
    public Number encode(Integer value) {
        return value;
    }

    @Override
    public Integer decode(Number value) {
        // Narrows any Number, so 2.9 decodes to 2; a null value throws.
        return value.intValue();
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
