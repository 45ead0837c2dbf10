package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Guards the event rows: holds the records that wait to be stored, and is the lock
 * that readers and writers of the rows take.
 */
final class StoreGuard {
    private final ConfigSupplier store;
    private final List<JsonRecord> pending = new ArrayList<>();

    StoreGuard(ConfigSupplier store) {
        this.store = store;
    }

    synchronized void add(JsonRecord record) {
        pending.add(record);
    }

    // Stores the waiting records, so that a reader sees every record in order
    synchronized void begin() {
        if (pending.isEmpty()) {
            return;
        }
        // Disk writes are allowed here even on a thread whose policy forbids them; the old policy
        // comes back in finally.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseEditor editor = store.getConfig().openEditor();
            try {
                // All waiting records go in one transaction: if storing throws, nothing is
                // committed and the records stay waiting for the next begin.
                editor.onEventsQueued(pending);
                editor.setTransactionSuccessful();
            } finally {
                editor.endTransaction();
            }
            pending.clear();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    // The records that wait to be stored
    synchronized int count() {
        return pending.size();
    }
}
