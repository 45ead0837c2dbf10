package com.apptimize;

import android.os.Message;

/**
 * Sends a call for the Service's process to the Service, off the caller's thread.
 */
class TrackRecordTask extends Flags {
    final ServiceClient outer;
    final Message msg;

    TrackRecordTask(ServiceClient outer, Message msg) {
        this.outer = outer;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Sends the Message given at construction, as is, to the Service.
        outer.sendWithRetry(msg);
    }
}
