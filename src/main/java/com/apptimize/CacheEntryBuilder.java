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
    private String name;

    CacheEntryBuilder(Object owner) {
        this.owner = owner;
    }

    CacheEntryBuilder register(String name, Method method) {
        // A repeated name replaces the method registered before it.
        methods.put(name, method);
        return this;
    }

    // Names the channel of the entry's calls
    CacheEntryBuilder withName(String name) {
        this.name = name;
        return this;
    }

    CacheEntry build(Object target) {
        // Copies the methods, so a later register call does not change an entry already built.
        return new CacheEntry(owner, new HashMap<>(methods), target, name);
    }

    // The bridge as a logger of unversioned calls
    EventLogger setSource(Object target) {
        CacheEntry entry = build(target);
        // Set after construction, so the entry is added to AppConfig before it is marked as a
        // record.
        entry.record = true;
        // The same entry serves as both arguments of the logger.
        return new EventLogger(entry, entry);
    }
}
