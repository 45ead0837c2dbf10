/*
 * Builds a KeyedRecord from a name, an event source and a properties map. The self-typed parameter
 * T lets each setter return the concrete subclass, so chained calls keep that subclass's own
 * methods. build hands the whole builder to KeyedRecord, which reads the private fields through
 * the static accessors.
 */
package com.apptimize;

import java.util.Map;

public abstract class ActionBaseBuilder<T extends ActionBaseBuilder<T>> extends BaseBuilder<T, KeyedRecord> {
    private String name;
    private EventSource source;
    private Map<String, Object> properties;

    public ActionBaseBuilder(BuilderContext context) {
        super(context);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setSource(EventSource source) {
        this.source = source;
        return self();
    }

    public T setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    @Override
    public KeyedRecord build() {
        // Any field that no setter was called for is still null when KeyedRecord reads it.
        return new KeyedRecord(this);
    }

    // Static accessors for the builder's private state, read by KeyedRecord
    static String getName(ActionBaseBuilder<?> builder) {
        return builder.name;
    }

    static EventSource getSource(ActionBaseBuilder<?> builder) {
        return builder.source;
    }

    static Map<String, Object> getProperties(ActionBaseBuilder<?> builder) {
        return builder.properties;
    }
}
