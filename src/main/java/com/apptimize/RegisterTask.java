package com.apptimize;

import android.os.Message;

/**
 * Sends a focus request to the Service, off the caller's thread.
 */
class RegisterTask extends Flags {
    final ServiceClient outer;
    final Message msg;

    RegisterTask(ServiceClient outer, Message msg) {
        this.outer = outer;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Retries happen on this thread, so the caller never waits on the Service.
        outer.sendWithRetry(msg);
    }
}
