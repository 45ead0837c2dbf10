package com.apptimize;

/**
 * Reads the parts of an ApptimizeVar that the SDK needs.
 */
final class VariableAccessor {
    /**
     * Reads ApptimizeVar's fields directly, so this class must stay in its package.
     */
    private VariableAccessor() {
    }

    static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    static String getKey(ApptimizeVar<?> var) {
        return var.name;
    }

    static String getTypeName(ApptimizeVar<?> var) {
        return var.typeName;
    }

    static String getRequestedValue(ApptimizeVar<?> var) {
        return var.requestedValue;
    }
}
