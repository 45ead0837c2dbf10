package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class SyncBase {

    abstract void recordEvent(String eventName, long value);

    abstract Messenger getMessenger();

    abstract void sendMessage(Message message);

    abstract void handleMessage(Message message);

}
