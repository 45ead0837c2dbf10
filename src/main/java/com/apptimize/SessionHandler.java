package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the calls to the app-state listeners on the looper it is given.
 */
class SessionHandler extends Handler {
    SessionHandler(Looper looper) {
        // Calls posted here run on this looper's thread, in the order posted.
        super(looper);
    }
}
