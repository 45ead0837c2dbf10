package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridges (CacheEntry) of this process by their key, and the way to the Service's side: in the process
 * that the Service runs in, a client's messages go straight to it.
 */
class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();

    /**
     * Shared by every AppConfig in the process and guarded by its own monitor. A second entry with
     * the same name replaces the first.
     */
    private static final Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    // The Service's side, while the Service runs in this process
    static volatile SyncBase service;

    private final boolean local;

    AppConfig(Context context) {
        // Fixed at construction by comparing this process's name with the process named for
        // ApptimizeService.
        local = DeviceUtils.getCurrentProcessName(context)
                .equals(DeviceUtils.getServiceProcessName(context, ApptimizeService.class.getName()));
    }

    static void add(CacheEntry entry) {
        synchronized (entries) {
            entries.put(entry.name, entry);
        }
    }

    // When the Service's side runs here, the other processes learn that the entry's state changed
    static void changed(CacheEntry entry, long version) {
        // Read once into a local, so that the volatile field cannot turn null between the check
        // and the use.
        final SyncBase running = service;
        if (running != null) {
            // The notice is posted to LooperHolder's looper, not run on the caller's thread.
            new Handler(LooperHolder.getInstance().getLooper()).post(new ChangeNotice(running, entry.name, version));
        }
    }

    CacheEntry getCacheEntry(String key) {
        synchronized (entries) {
            return entries.get(key);
        }
    }

    boolean isLocal() {
        return local;
    }

    void handleTrackEvent(Message message) {
        final SyncBase running = service;
        if (running == null) {
            // Nothing is queued: a message given before the Service's side runs here is lost.
            Logger.warning(TAG, "The Service is not running yet: a message is dropped");
            return;
        }
        try {
            // A RemoteException is logged and the message dropped, with no retry.
            running.getMessenger().send(message);
        } catch (RemoteException e) {
            Logger.errorThrowable(TAG, "A message to the Service failed", e);
        }
    }

    // The message's code tells the Service's side what it is
    void handleTrackRecord(Message message) {
        handleTrackEvent(message);
    }
}
