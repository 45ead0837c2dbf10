package com.apptimize;

import java.util.Map;

/**
 * The SDK's diagnostics reporter: what goes wrong inside the SDK is reported here by its kind.
 */
class EventBus {
    private static final String TAG = EventBus.class.getSimpleName();

    void report(EventType type) {
        // The cast picks the Map overload; a bare null would be ambiguous with the Exception
        // overload.
        report(type, (Map<String, ?>) null);
    }

    void report(EventType type, Map<String, ?> data) {
        // Null data is written as "null".
        Logger.debugRemote(TAG, type + " " + data);
    }

    void report(String message) {
        Logger.debugRemote(TAG, message);
    }

    void error(String tag, String message, String detail) {
        Logger.errorRemote(tag, message + " " + detail);
    }

    void report(EventType type, Exception error) {
        // The report is passed as the data map.
        report(type, new ExceptionReport(this, error));
    }
}
