package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the bridge of an owner from the methods that it registers by name.
 */
class CacheEntryBuilder {
    final Object owner;
    private final Map<String, Method> methods = new HashMap<>();

    CacheEntryBuilder(Object owner) {
        this.owner = owner;
    }

    CacheEntryBuilder register(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    CacheEntry build(Object target) {
        return new CacheEntry(owner, new HashMap<>(methods), target);
    }

    // The bridge as a logger of unversioned calls
    EventLogger setSource(Object target) {
        CacheEntry entry = build(target);
        return new EventLogger(entry, entry);
    }
}
