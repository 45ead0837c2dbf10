package com.apptimize;

/**
 * Where a new Target of CheckpointStore came from: computed in this process, or restored from another one.
 */
enum Options {
    UPDATED,
    RESTORED
}
