package com.apptimize;

/**
 * Wraps an object and delegates equals and hashCode to it.
 */
public class EqualityWrapper {

    private Object value;

    private EqualityWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof EqualityWrapper && value.equals(((EqualityWrapper) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
