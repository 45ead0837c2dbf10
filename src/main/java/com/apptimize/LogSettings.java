package com.apptimize;

/**
 * Logging switch; keeps its default on the normal path.
 */
class LogSettings {
    /**
     * A plain static field, so a write from one thread may not be seen by others.
     */
    static boolean verbose;
}
