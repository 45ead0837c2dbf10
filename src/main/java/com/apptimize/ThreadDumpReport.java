package com.apptimize;

/**
 * The thread dumps taken on a hang: those of the UI threads (and the watchdog), and all others.
 */
class ThreadDumpReport {
    final String userDumps;
    final int userCount;
    final String otherDumps;
    final int otherCount;

    /**
     * The counts are given apart from the dump text; nothing here checks that they match.
     */
    ThreadDumpReport(String userDumps, int userCount, String otherDumps, int otherCount) {
        this.userDumps = userDumps;
        this.userCount = userCount;
        this.otherDumps = otherDumps;
        this.otherCount = otherCount;
    }
}
