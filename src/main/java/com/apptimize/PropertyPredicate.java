package com.apptimize;

import java.util.Map;

/**
 * Chooses properties of a PropertyStore.
 */
public interface PropertyPredicate {
    boolean matches(Map.Entry<String, Object> entry);
}
