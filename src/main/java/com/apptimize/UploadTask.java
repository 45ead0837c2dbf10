package com.apptimize;

/**
 * The run of a Reporter's timer: the engine that the reporter is attached to uploads what is pending.
 */
final class UploadTask extends Flags {
    final Reporter outer;

    UploadTask(Reporter outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Read once into a local, so the null check and the call see the same engine.
        ExperimentManager source = outer.source;
        if (source != null) {
            source.sendPendingRequests();
        }
    }
}
