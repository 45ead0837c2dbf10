package com.apptimize;

/**
 * The SDK's trace log: verbose lines, with a value when there is one.
 */
final class Logger2 {
    private static final String TAG = Logger2.class.getSimpleName();

    private Logger2() {
    }

    static void log(String message) {
        Logger.verbose(TAG, message);
    }

    static void log(String message, Object value) {
        Logger.verbose(TAG, message + value);
    }
}
