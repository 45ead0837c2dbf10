/*
 * A PropertyPredicate that accepts every entry, whatever its key or value.
 */
package com.apptimize;

import java.util.Map;

/**
 * Chooses every property.
 */
class DefaultPropertyPredicate implements PropertyPredicate {
    @Override
    public boolean matches(Map.Entry<String, Object> entry) {
        return true;
    }
}
