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
        // A null object throws NullPointerException.
        return object.getClass().getSimpleName();
    }

    // Where the console's lines go; none is set by default, and then nothing is written
    static volatile java.io.PrintStream sink;

    static void print(String line) {
        // The sink is read once, so one cleared by another thread between the check and the write
        // is not used.
        java.io.PrintStream out = sink;
        if (out != null) {
            out.println(line);
        }
    }

    /**
     * log, trace and info all write the same way, with no level marked.
     */
    static void log(String line) {
        print(line);
    }

    static void trace(String line) {
        print(line);
    }

    static void info(String line) {
        print(line);
    }
}
