/*
 * Abstract hooks a subclass must supply: named change notices, a Messenger, message broadcast and
 * cache-update handling.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class SyncBase {

    abstract void notifyChanged(String eventName, long value);

    abstract Messenger getMessenger();

    abstract void broadcast(Message message);

    abstract void onCacheUpdate(Message message);

}
