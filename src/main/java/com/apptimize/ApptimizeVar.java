package com.apptimize;

/**
 * A dynamic variable of the app: its name in the configuration and the value the app uses when the
 * configuration sets none. Read it with ExperimentController.getVariableValue.
 */
public final class ApptimizeVar<T> {
    final String name;
    final T defaultValue;
    // The type names of the configuration's variables are blank in this build, so a var's is too
    final String typeName = "";
    // A var made by the app asks for no particular value of the configuration
    final String requestedValue = null;

    /**
     * Name and default are stored as given and never change. A null default stays null.
     */
    public ApptimizeVar(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
