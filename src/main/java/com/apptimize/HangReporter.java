package com.apptimize;

/**
 * Reports a hang of the main thread with its thread dumps to the SDK's remote log.
 */
class HangReporter {
    private static final String TAG = HangReporter.class.getSimpleName();

    void report(ThreadDumpReport report) {
        // Only the user dumps take the forced error path; the rest log at debug.
        Logger.errorForcedRemote(TAG, report.userCount + " " + report.userDumps);
        Logger.debugRemote(TAG, report.otherCount + " " + report.otherDumps);
    }
}
