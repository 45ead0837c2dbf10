/*
 * Lookup table from each LogLevel ordinal to a small int, with VERBOSE as 1 up through ERROR as 5.
 */
package com.apptimize;

// Maps each log level's ordinal to a fixed index
class LogLevelIndex {
    /**
     * Sized to the enum, so any level not assigned below keeps 0.
     */
    static final int[] levels = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each assignment has its own try, so a constant that is absent at run time leaves only
        // its own slot at 0.
        try {
            levels[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
