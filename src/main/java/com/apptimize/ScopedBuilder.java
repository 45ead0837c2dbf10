/*
 * Holds a name and a map of values set by chainable setters. It builds a ValuesPayload from
 * itself, which reads them through name() and values().
 */
package com.apptimize;

import java.util.Map;

public abstract class ScopedBuilder<T extends ScopedBuilder<T>> extends BaseBuilder<T, ValuesPayload> {

    private String scope;
    private Map<String, Object> attributes;

    public ScopedBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setName(final String name) {
        // The name is kept in the field called scope; the map in setValues is stored by reference,
        // not copied.
        this.scope = name;
        return self();
    }

    public T setValues(final Map<String, Object> values) {
        this.attributes = values;
        return self();
    }

    String name() {
        return scope;
    }

    Map<String, Object> values() {
        return attributes;
    }

    @Override
    public ValuesPayload build() {
        return new ValuesPayload(this);
    }
}
