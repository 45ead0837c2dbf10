package com.apptimize;

/**
 * The names of the drawable-valued properties whose values the SDK can load. The code names none, so a drawable
 * binding is reported as unbound.
 */
final class PropertyNames {
    private PropertyNames() {
    }

    /**
     * Always false, whatever the name, null included.
     */
    static boolean isSupported(String name) {
        return false;
    }
}
