package com.apptimize;

/**
 * Where TaskScheduler.dispatch runs a task: serialized on the calling thread, or on the main thread.
 */
enum SchedulerMode {
    DEBUG,
    STANDARD,
    MAIN
}
