/*
 * Fluent builder that collects key-to-serializer pairs in a HashMap and then wraps them in an
 * ObjectSerializer; putting the same key twice keeps the later serializer.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public MapBuilder() {
        entries = new HashMap<String, JsonSerializer<?>>();
    }

    public MapBuilder put(String key, JsonSerializer<?> value) {
        entries.put(key, value);
        return this;
    }

    public ObjectSerializer build() {
        return new ObjectSerializer(entries);
    }

    private Map<String, JsonSerializer<?>> entries;
}
