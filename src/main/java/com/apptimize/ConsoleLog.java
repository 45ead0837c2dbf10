package com.apptimize;

/**
 * The SDK's developer console.
 */
final class ConsoleLog {
    // Watches the runs of TaskScheduler when set; none is set by default
    static RunMonitor monitor;
    // How many entries an LruEntryMap keeps
    static int maxEntries;

    private ConsoleLog() {
    }

    // The name that an object goes by in the console
    static String nameOf(Object object) {
        return object.getClass().getSimpleName();
    }
}
