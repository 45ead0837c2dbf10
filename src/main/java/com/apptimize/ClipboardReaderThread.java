package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the primary clip on a thread of its own with a looper, for callers off the main thread.
 */
final class ClipboardReaderThread extends Thread {
    private final Context context;
    private final AtomicReference<ClipData> clipData;

    ClipboardReaderThread(Context context, AtomicReference<ClipData> clipData) {
        this.context = context;
        this.clipData = clipData;
    }

    @Override
    public void run() {
        // Prepares a looper only when the thread has none, since Looper.prepare throws on a second
        // call.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(DeviceUtils.strings[8]);
            // Without a clipboard service the reference keeps whatever it held.
            if (clipboard != null) {
                clipData.set(clipboard.getPrimaryClip());
            }
        } catch (SecurityException e) {
            // Denied access is stored as null, the same value getPrimaryClip gives for an empty
            // clipboard.
            clipData.set(null);
        }
    }
}
