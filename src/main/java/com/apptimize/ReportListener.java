package com.apptimize;

/**
 * Told by the live session (EventReporter) when it stops.
 */
interface ReportListener {
    void onStop();
}
