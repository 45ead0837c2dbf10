package com.apptimize;

/**
 * The Service's side's report of a call that gave its process another version than the client's.
 */
class SyncTask extends MismatchReport {
    /**
     * Passes every field to MismatchReport unchanged.
     */
    SyncTask(CacheSyncMessenger owner, String entryKey, String name, Object[] arguments, long expected, long actual) {
        super(owner, entryKey, name, arguments, expected, actual);
    }
}
