package com.apptimize;

/**
 * An integer value with the object it belongs to (none for a plain value).
 */
class IntegerWrapper {
    private final Object owner;
    private final Integer value;

    IntegerWrapper(Object owner, Integer value) {
        this.owner = owner;
        this.value = value;
    }

    Integer getValue() {
        return value;
    }
}
