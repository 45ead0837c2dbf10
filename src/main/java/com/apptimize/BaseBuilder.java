/*
 * Holds the fields that every record builder shares and lets subclasses chain setters that return
 * their own type. A subclass supplies self() and build(), and the static accessors let package
 * code read the collected values of any builder, whatever its type parameters.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the record builders: the type, the time stamps and the attributes that every record carries.
 */
public abstract class BaseBuilder<T extends BaseBuilder<T, R>, R extends JsonRecord> {
    private final BuilderContext type;
    private String groupName;
    private long timestamp;
    private long elapsed;
    private long sessionId;
    private long lastSeen;
    private long count;
    private Map<String, Object> attributes = new HashMap<>();

    public BaseBuilder(BuilderContext type) {
        this.type = type;
    }

    /**
     * Subclasses return this here; each setter returns this result, so a chain keeps the subclass
     * type and can go on to its own setters.
     */
    protected abstract T self();

    public abstract R build();

    public T setMinTime(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    /**
     * Writes elapsed, just as setMinTime writes timestamp.
     */
    public T setMaxTime(long elapsed) {
        this.elapsed = elapsed;
        return self();
    }

    public T setSessionId(long sessionId) {
        this.sessionId = sessionId;
        return self();
    }

    /**
     * Replaces the map reference rather than copying it, so the builder sees later changes the
     * caller makes to the map; until this is called, attributes is an empty map.
     */
    public T setFilter(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    // Static accessors for the builder's private state, read by JsonRecord
    static BuilderContext getType(BaseBuilder<?, ?> builder) {
        return builder.type;
    }

    static String getGroupName(BaseBuilder<?, ?> builder) {
        return builder.groupName;
    }

    static long getTimestamp(BaseBuilder<?, ?> builder) {
        return builder.timestamp;
    }

    static long getElapsed(BaseBuilder<?, ?> builder) {
        return builder.elapsed;
    }

    static long getSessionId(BaseBuilder<?, ?> builder) {
        return builder.sessionId;
    }

    static long getLastSeen(BaseBuilder<?, ?> builder) {
        return builder.lastSeen;
    }

    static long getCount(BaseBuilder<?, ?> builder) {
        return builder.count;
    }

    static Map<String, Object> getAttributes(BaseBuilder<?, ?> builder) {
        return builder.attributes;
    }
}
