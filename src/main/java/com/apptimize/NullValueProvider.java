/*
 * A ValueProvider that holds nothing: get returns null for any key, contains is always false, and
 * both map accessors return immutable empty maps.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

public class NullValueProvider implements ValueProvider {
    @Override
    public Object get(String key) {
        return null;
    }

    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public Map<String, Object> getValues() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getUrlTemplates() {
        return Collections.emptyMap();
    }
}
