/*
 * Codec between Integer and IntegerWrapper: decode wraps the value with a null first argument,
 * encode unwraps it, and the two type getters report both classes.
 */
package com.apptimize;

public class IntegerValueConverter implements Codec<Integer, IntegerWrapper> {
    @Override
    public IntegerWrapper decode(Integer source) {
        return new IntegerWrapper(null, source);
    }

    @Override
    public Integer encode(IntegerWrapper wrapper) {
        return wrapper.getValue();
    }

    @Override
    public Class<Integer> getInputType() {
        return Integer.class;
    }

    @Override
    public Class<IntegerWrapper> getOutputType() {
        return IntegerWrapper.class;
    }
}
