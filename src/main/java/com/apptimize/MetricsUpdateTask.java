package com.apptimize;

/**
 * Stores the results of a merge in the metrics store, on the SDK's worker (where the store takes them).
 */
class MetricsUpdateTask extends Flags {
    final SyncManager store;
    final Update update;

    MetricsUpdateTask(SyncManager store, Update update) {
        this.store = store;
        this.update = update;
    }

    @Override
    public void run() {
        // The entries and items are read when the task runs, not when it is made.
        store.update(update.getEntries(), update.getItems());
    }
}
