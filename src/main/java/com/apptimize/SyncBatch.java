/*
 * Holds log entries for a client context together with the revision they belong to. create walks a
 * path of contexts: at the end of the path the entries are stored here, and otherwise the walk is
 * handed to a Dispatcher. updateRevision compares a new revision with the stored one and, together
 * with the dispatcher, decides whether a reload is needed.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class SyncBatch {

    private ClientContext context;
    private int revision;
    private List<LogEntry> items;
    private Dispatcher delegate;

    public SyncBatch(ClientContext context) {
        this.context = context;
        this.items = new ArrayList<LogEntry>();
        this.delegate = Dispatcher.create();
    }

    public static SyncBatch create(List<ClientContext> path, List<LogEntry> entries, ClientContext context, int revision) {
        SyncBatch batch = new SyncBatch(context);
        batch.traverse(path, entries, 0, revision);
        return batch;
    }

    private void storeItems(List<LogEntry> updated, int revision) {
        Logger.log("", Integer.valueOf(revision));
        for (LogEntry entry : updated)
            Logger.log("", entry.summary());
        // A newer revision replaces the stored items, otherwise they are appended
        if (this.revision < revision)
            items = new ArrayList<LogEntry>(updated);
        else
            items.addAll(updated);
    }

    public void traverse(List<ClientContext> path, List<LogEntry> entries, int index, int revision) {
        // Items are stored here only once index reaches the path length. The revision is recorded
        // after storeItems, so the comparison inside storeItems still sees the old revision.
        if (index == path.size()) {
            storeItems(entries, revision);
            this.revision = revision;
        }
        else
            delegate.traverse(path, entries, index, revision);
    }

    /**
     * Returns true when the revision equals the stored one or the dispatcher reports removed
     * items. A different revision discards any stored items. For a stored revision of 3, a call
     * with 3 keeps the items and returns true.
     */
    public boolean updateRevision(int revision) {
        boolean needRemove = revision == this.revision;
        if (!needRemove && !items.isEmpty()) {
            items = new ArrayList<LogEntry>();
        }
        boolean needReload = delegate.removeItems(revision) || needRemove;
        if (needReload) {
            this.revision = revision;
        }
        return needReload;
    }
}
