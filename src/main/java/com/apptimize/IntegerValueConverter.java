package com.apptimize;

public class IntegerValueConverter implements Codec<Integer, IntegerWrapper> {
    @Override
    public IntegerWrapper toWrapper(Integer source) {
        return new IntegerWrapper(null, source);
    }

    @Override
    public Integer fromWrapper(IntegerWrapper wrapper) {
        return wrapper.getValue();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<IntegerWrapper> getTargetType() {
        return IntegerWrapper.class;
    }
}
