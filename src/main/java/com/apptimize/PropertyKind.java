package com.apptimize;

/**
 * The kind of value a bound property holds.
 */
enum PropertyKind {
    CHAR_SEQUENCE(CharSequence.class),
    INT(Integer.class);

    private final Class<?> valueClass;

    PropertyKind(Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    Class<?> getValueClass() {
        return valueClass;
    }
}
