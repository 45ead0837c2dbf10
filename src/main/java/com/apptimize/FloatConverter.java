/*
 * Converts between Number and Float: encode passes the Float through unchanged, and decode narrows
 * any Number with floatValue, so a Long of 3 becomes 3.0f.
 */
package com.apptimize;

public class FloatConverter implements Codec<Number, Float> {

    @Override
    public Number encode(Float aFloat) {
        return aFloat;
    }

    @Override
    public Float decode(Number number) {
        return number.floatValue();
    }

    @Override
    public Class<Number> getInputType() {
        return Number.class;
    }

    @Override
    public Class<Float> getOutputType() {
        return Float.class;
    }
}
