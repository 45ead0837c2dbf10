package com.apptimize;

public class FloatConverter implements Codec<Number, Float> {

    @Override
    public Number toNumber(Float aFloat) {
        return aFloat;
    }

    @Override
    public Float toFloat(Number number) {
        return number.floatValue();
    }

    @Override
    public Class<Number> getNumberClass() {
        return Number.class;
    }

    @Override
    public Class<Float> getFloatClass() {
        return Float.class;
    }
}
