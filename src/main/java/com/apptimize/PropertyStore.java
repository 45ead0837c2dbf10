/*
 * Keeps properties in one map under scope-prefixed keys, with writes guarded by the instance lock.
 * Writers merge or remove values and drop a cached read-only copy when something changed. Readers
 * go through snapshot(), which rebuilds that copy lazily, so the filtering methods iterate over a
 * stable map without holding the lock.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PropertyStore {

    /**
     * Stored keys are the scope's prefix followed by the caller's key; with a prefix "p." the key
     * "x" is stored as "p.x". Every reader and writer must build keys the same way.
     */
    private static String prefixedKey(final AttributeScope scope, final String key) {
        return scope.getPrefix() + key;
    }

    private Map<String, Object> properties;
    private Map<String, Object> cachedView = null;

    PropertyStore() {
        properties = new HashMap<>();
    }

    private PropertyStore(final Map<String, Object> properties) {
        // Copies the given map so the store owns its own contents.
        this.properties = new HashMap<>(properties);
    }

    static PropertyStore fromJson(final JSONObject object) {
        return new PropertyStore(JsonUtils.toStringMap(object));
    }

    /**
     * Every key from the object is stored under the DEFAULT scope prefix, unlike fromJson, which
     * keeps keys exactly as given.
     */
    static PropertyStore fromJsonPrefixed(final JSONObject object) {
        final Map<String, Object> properties = JsonUtils.toStringMap(object);
        final Map<String, Object> map = new HashMap<>();
        for (final Map.Entry<String, Object> entry : properties.entrySet()) {
            map.put(prefixedKey(AttributeScope.DEFAULT, entry.getKey()), entry.getValue());
        }
        return new PropertyStore(map);
    }

    synchronized JSONObject toJson() {
        // Held under the lock so the map cannot change while the JSON object is being built from
        // it.
        return new JSONObject(properties);
    }

    /**
     * Merge a new set of properties.
     *
     * @param scope      scope/prefix for the given properties.
     * @param properties properties to insert into this store
     * @return true if any properties were changed
     */
    synchronized boolean mergeValues(final AttributeScope scope, final Map<String, Object> properties) {
        boolean changed = false;

        for (final Map.Entry<String, Object> entry : properties.entrySet()) {
            final String key = prefixedKey(scope, entry.getKey());
            final Object value = entry.getValue();
            // A value equal to what is already stored counts as no change and leaves the map and
            // cached copy untouched.
            if (!DeviceId.safeEquals(value, this.properties.get(key)))
            {
                // A null value removes the key rather than storing null, so to readers a missing
                // key and a null value look the same.
                if (null == value) {
                    this.properties.remove(key);
                } else {
                    this.properties.put(key, value);
                }

                changed = true;
            }
        }

        // Only a real change clears the cached copy, so repeated merges of identical values keep
        // reusing the same snapshot.
        if (changed) {
            cachedView = null;
        }
        return changed;
    }

    /**
     * Remove all properties in specified scope/prefix.
     *
     * @param scope scope/prefix for the given properties.
     */
    synchronized void removeUnqualified(final AttributeScope scope) {
        boolean changed = false;

        for (final Iterator<Map.Entry<String, Object>> iterator = properties.entrySet().iterator(); iterator
                .hasNext();) {
            final Map.Entry<String, Object> entry = iterator.next();
            // getUnqualifiedKey gives null for keys outside the scope, so only in-scope entries
            // are removed; removal goes through the iterator to avoid a
            // ConcurrentModificationException.
            final String key = scope.getUnqualifiedKey(entry.getKey());
            if (null != key) {
                changed = (null != entry.getValue());
                iterator.remove();
            }
        }

        if (changed) {
            cachedView = null;
        }
    }

    synchronized Object getValue(final AttributeScope scope, final String key) {
        return properties.get(prefixedKey(scope, key));
    }

    /**
     * Returns in-scope entries under the key getUnqualifiedKey gives for them, in a read-only map
     * built fresh from the snapshot, so later writes do not change it.
     */
    public Map<String, Object> getUnqualifiedValues(final AttributeScope scope) {

        final Map<String, Object> map = new HashMap<>();
        for (final Map.Entry<String, Object> entry : snapshot().entrySet()) {
            final String unqualifiedKey = scope.getUnqualifiedKey(entry.getKey());
            if (null != unqualifiedKey) {
                map.put(unqualifiedKey, entry.getValue());
            }
        }

        return Collections.unmodifiableMap(map);
    }

    /**
     * A new DefaultPropertyPredicate is created on every call.
     */
    public static PropertyPredicate createFilter() {
        return new DefaultPropertyPredicate();
    }

    /**
     * Keeps the entries the predicate matches, with keys in their stored, prefixed form, in a
     * read-only map.
     */
    public Map<String, Object> filter(PropertyPredicate filter) {
        final Map<String, Object> map = new HashMap<>();
        for (final Map.Entry<String, Object> entry : snapshot().entrySet()) {
            if (filter.matches(entry)) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * The copy is built on the first read after a change and shared by later reads until a write
     * clears it. Since it is a separate HashMap, writes never alter a copy already handed out.
     */
    synchronized Map<String, Object> snapshot() {
        if (null == cachedView) {
            cachedView = Collections.unmodifiableMap(new HashMap<>(properties));
        }
        return cachedView;
    }
}
