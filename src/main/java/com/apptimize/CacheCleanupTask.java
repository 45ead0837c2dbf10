/*
 * Deletes files in the image cache directory whose names match none of the given URIs. Each URI
 * becomes a file name through the loader's toFileName. The directory comes from the loader's
 * context. The scan runs with StrictMode disk writes allowed.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Housekeeping task that deletes cached files. Keeps only the files named after
 * the URIs that are still needed and deletes everything else.
 */
class CacheCleanupTask extends Flags {
    final ImageCacheLoader imageCacheLoader;
    final Set neededUris;

    CacheCleanupTask(ImageCacheLoader imageCacheLoader, Set neededUris) {
        this.imageCacheLoader = imageCacheLoader;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        int flag = BatchScheduler.controlFlag;
        // Names are gathered first so that each file check is a hash lookup. An empty URI set
        // leaves every file open to deletion.
        Set neededFileNames = new HashSet();
        Iterator iterator = neededUris.iterator();
        while (iterator.hasNext()) {
            neededFileNames.add(this.imageCacheLoader.toFileName((URI) iterator.next()));
            if (flag != 0) {
                break;
            }
        }
        File dir = ImageCacheLoader.getCacheDir(imageCacheLoader.context);
        // Without a cache directory there is nothing to scan.
        if (dir == null) {
            return;
        }
        // allowThreadDiskWrites returns the previous policy, and the finally block puts it back
        // even if listing or deleting throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            for (File file : dir.listFiles()) {
                if (!neededFileNames.contains(file.getName())) {
                    file.delete();
                }
                if (flag != 0) {
                    return;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
