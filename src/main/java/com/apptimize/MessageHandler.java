package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles what the clients send the Service: a call for every process, a registration, a call for the
 * Service's process, a focus request and release, and the pause of every process.
 */
class MessageHandler extends Handler {
    final CacheSyncMessenger outer;

    MessageHandler(CacheSyncMessenger outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every case runs on the looper given at construction, one message at a time, so the cases
        // never overlap.
        switch (msg.what) {
            case 1:
                outer.broadcast(msg);
                break;
            case 2:
                outer.registerClient(msg);
                break;
            case 3:
                outer.onCacheUpdate(msg);
                break;
            case 4:
                outer.handleFocusRequest(msg);
                break;
            case 5:
                outer.handleFocusRelease(msg);
                break;
            case 6:
                outer.pauseAll();
                break;
            default:
                // Other codes fall through to Handler, which ignores them.
                super.handleMessage(msg);
        }
    }
}
