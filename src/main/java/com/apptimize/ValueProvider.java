package com.apptimize;

import java.util.Map;

/**
 * The server's values of the app, by key, with the URL templates that key conditions name.
 */
interface ValueProvider extends ValueLookup {
    boolean contains(String key);

    /**
     * Keyed by the same strings that contains checks.
     */
    Map<String, Object> getValues();

    Map<String, Object> getUrlTemplates();
}
