package com.apptimize;

import android.os.Message;

/**
 * Asks the Service to pause every process, off the caller's thread.
 */
class StopTask extends Flags {
    final ServiceClient outer;
    final Message msg;

    StopTask(ServiceClient outer, Message msg) {
        this.outer = outer;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Runs on the thread that runs this task, not the caller's.
        outer.sendWithRetry(msg);
    }
}
