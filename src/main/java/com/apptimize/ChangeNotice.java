package com.apptimize;

/**
 * Tells the other processes, on the Service's looper, that the state of a key has changed.
 */
class ChangeNotice extends Flags {
    final SyncBase service;
    final String key;
    final long version;

    ChangeNotice(SyncBase service, String key, long version) {
        this.service = service;
        this.key = key;
        this.version = version;
    }

    @Override
    public void run() {
        // The version is fixed when the notice is made, not read when it runs.
        service.notifyChanged(key, version);
    }
}
