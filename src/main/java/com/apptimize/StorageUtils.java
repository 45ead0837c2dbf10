/*
 * File helpers that relax StrictMode disk checks only around their own I/O. getFilesDirectory
 * allows disk reads just while it fetches the app's files directory. create allows disk writes
 * while it runs a FileFlagTask through TaskScheduler.runSerialized, then returns whatever
 * DatedValue the task stored.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils {
    public static final String TAG = StorageUtils.class.getSimpleName();

    public static File getFilesDirectory(Context context) {
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            // Restoring in finally brings back the caller's policy even if getFilesDir throws.
            StrictMode.setThreadPolicy(old);
        }
    }

    public static File getFile(Context context, String name) {
        return new File(getFilesDirectory(context), name);
    }

    public static DatedValue createSync(Context context, SdkContext sdkContext, String fileName) {
        return create(context, sdkContext, fileName, false);
    }

    public static DatedValue createAsync(Context context, SdkContext sdkContext, String fileName) {
        return create(context, sdkContext, fileName, true);

    }
    private static DatedValue create(Context context, SdkContext sdkContext, String fileName, boolean async) {
        // Holder that the task writes its DatedValue into; create returns whatever it holds once
        // runSerialized returns.
        AtomicReference<DatedValue> result = new AtomicReference<>();

        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            TaskScheduler.runSerialized(new FileFlagTask(context, fileName, result, async));
        } finally {
            StrictMode.setThreadPolicy(old);
        }

        return result.get();
    }

}
