package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles what the Service sends a client: a changed key, another process's call, the answer to a focus
 * request, the registration's acknowledgement, and the pause.
 */
class ReplyHandler extends Handler {
    final ServiceClient outer;

    ReplyHandler(ServiceClient outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                outer.scheduleRecheck(msg);
                break;
            case 2:
                outer.verifyResult(msg);
                break;
            case 3:
                // A client without a callback drops focus answers and pauses.
                if (outer.callback != null) {
                    // An arg1 of 1 means focus was granted; any other value means it was not.
                    outer.callback.onFocusResult(msg.arg1 == 1);
                }
                break;
            case 4:
                outer.noop();
                break;
            case 5:
                if (outer.callback != null) {
                    outer.callback.onPause();
                }
                break;
            default:
                // Unknown codes fall to Handler's default.
                super.handleMessage(msg);
        }
    }
}
