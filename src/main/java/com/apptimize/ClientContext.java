package com.apptimize;

import java.util.Map;

/**
 * Describes one component of the app (an activity, a fragment, a view) by its properties.
 */
class ClientContext {
    final Map<String, Object> properties;

    ClientContext(Map<String, Object> properties) {
        this.properties = properties;
    }
}
