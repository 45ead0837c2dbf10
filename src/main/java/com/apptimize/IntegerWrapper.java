package com.apptimize;

/**
 * An integer value, as IntegerValueConverter wraps it; the owner it is given (none for a plain value) is not kept.
 */
class IntegerWrapper {
    private final Integer value;

    IntegerWrapper(Object owner, Integer value) {
        this.value = value;
    }

    /**
     * May return null, since the value is never checked.
     */
    Integer getValue() {
        return value;
    }
}
