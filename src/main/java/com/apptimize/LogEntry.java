package com.apptimize;

/**
 * An entry of a result of the view tree, with the payload that goes to the listeners.
 */
class LogEntry {
    private final Object payload;

    LogEntry(Object payload) {
        this.payload = payload;
    }

    Object getPayload() {
        return payload;
    }

    String summary() {
        // String.valueOf turns a null payload into "null" rather than throwing.
        return String.valueOf(payload);
    }
}
