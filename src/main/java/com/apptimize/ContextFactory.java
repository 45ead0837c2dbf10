package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the contexts of the tracked components: an activity, a fragment, an object or a view, by its type label,
 * its class, the class of its parent and its position.
 */
final class ContextFactory {
    private static final String TYPE = "type";
    private static final String CLASS = "class";
    private static final String PARENT = "parent";
    private static final String INDEX = "index";

    private ContextFactory() {
    }

    static ClientContext create(String type, Class<?> componentClass, Class<?> parentClass) {
        // The index key is still stored, with a null value.
        return createIndexed(type, componentClass, parentClass, null);
    }

    static ClientContext createIndexed(String type, Class<?> componentClass, Class<?> parentClass, Integer index) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(TYPE, type);
        properties.put(CLASS, componentClass.getName());
        // A null parent is stored as a null value, not left out; componentClass must not be null.
        properties.put(PARENT, parentClass == null ? null : parentClass.getName());
        properties.put(INDEX, index);
        return new ClientContext(properties);
    }
}
