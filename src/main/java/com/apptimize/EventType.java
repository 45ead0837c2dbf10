package com.apptimize;

/**
 * The kinds of diagnostics that the SDK reports about itself.
 */
enum EventType {
    CACHE_IN_USE,
    DEBUG_CERTIFICATE,
    EVENT_TRACKER_ON_CONTAINER,
    JSON_ERROR,
    MISMATCH,
    PARSE_ERROR,
    PRIMARY_CACHE,
    SETTINGS_ERROR,
    SETTING_SAVE_FAILED,
    SYNC_MISMATCH,
    VARIABLE_MISMATCH
}
