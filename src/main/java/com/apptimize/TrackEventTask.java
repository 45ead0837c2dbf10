package com.apptimize;

import android.os.Message;

/**
 * Sends a call for every process to the Service, off the caller's thread.
 */
class TrackEventTask extends Flags {
    final ServiceClient outer;
    final Message msg;

    TrackEventTask(ServiceClient outer, Message msg) {
        this.outer = outer;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Sends the Message given at construction, as is.
        outer.sendWithRetry(msg);
    }
}
