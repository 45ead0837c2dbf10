package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gathers the entries of the user's new exposures to tests and hands them to the event tracker together when
 * a new state of the user is flushed.
 */
class EventBatcher {
    final ExperimentManager outer;
    /**
     * Null until start: before then, entries given to enqueue are dropped and flushEvents does
     * nothing.
     */
    private Set<EntryRecord> pending;

    EventBatcher(ExperimentManager outer) {
        this.outer = outer;
    }

    synchronized void start() {
        // Calling start again drops the entries not yet flushed.
        pending = new LinkedHashSet<EntryRecord>();
    }

    synchronized void enqueue(Set<EntryRecord> entries) {
        if (pending != null) {
            pending.addAll(entries);
        }
    }

    void flushEvents() {
        List<EntryRecord> entries;
        synchronized (this) {
            if (pending == null) {
                return;
            }
            // Copied and cleared under the lock, and the tracker is called outside it, so entries
            // queued meanwhile wait for the next flush; first-insertion order is kept.
            entries = new ArrayList<EntryRecord>(pending);
            pending.clear();
        }
        for (EntryRecord entry : entries) {
            outer.eventTracker.queueUpdate(entry);
        }
    }

    // An entry of a test run: the test, its variant, and which of the two entries of the run it is
    static EntryRecord createEntry(ApptimizeTestInfo info, Boolean second) {
        // A null second throws NullPointerException on unboxing; TRUE gives 1 and FALSE gives 0.
        return new EntryRecord(info.testId, info.variantId, second ? 1 : 0);
    }
}
