package com.apptimize;

import android.os.Message;

/**
 * Gives the focus back to the Service, off the caller's thread.
 */
class UnregisterTask extends Flags {
    final ServiceClient outer;
    final Message msg;

    UnregisterTask(ServiceClient outer, Message msg) {
        this.outer = outer;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Sends the Message given at construction, as is.
        outer.sendWithRetry(msg);
    }
}
