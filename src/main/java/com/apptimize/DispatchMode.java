package com.apptimize;

/**
 * How soon the upload worker stores a record: at once, or with the next write.
 */
enum DispatchMode {
    IMMEDIATE,
    DEFERRED
}
