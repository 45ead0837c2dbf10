/*
 * Checks CacheStore over Robolectric's app storage in two ways. Writing, deleting and sweeping its
 * cache leave other files and folders in the app's files directory untouched. A feed that lists
 * this device's id as opted out turns the store off and shuts down the running engine.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SdkContext sdk = new SdkContext();

    @Test
    public void theCacheStoreLeavesTheHostAppsFilesAlone() throws Exception {
        File notes = new File(context.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "mine".getBytes("UTF-8"));
        File empty = new File(context.getFilesDir(), "empty");
        assertTrue(empty.mkdir());

        // Writing and deleting a cache file, and then the stale-cache sweep, are the steps that
        // could reach files the store does not own.
        CacheStore store = new CacheStore(context, sdk, true, true);
        store.writeCacheFile("cached");
        store.deleteCacheFile();
        CacheStore.cleanStaleCaches(context, sdk);

        assertEquals("mine", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
        assertTrue(empty.isDirectory());
    }

    @Test
    public void aRemoteOptOutOfThisDeviceStopsTheEngineOnce() throws Exception {
        ExperimentManager engine = Started.start(null).getRepository();
        try {
            CacheStore store = new CacheStore(context, sdk, true, true);
            // The feed lists this device's id under the blank key; it is applied twice, as a
            // repeated feed would be.
            JSONObject feed = new JSONObject().put("", new JSONArray().put(DeviceId.get()));
            store.updateFromJson(feed);
            store.updateFromJson(feed);

            assertTrue(store.isOptedOut());
            assertFalse(store.isActive());
            assertTrue(engine.shutdown);
        } finally {
            // Clears the global engine that Started.start set up, so that later tests start
            // without it.
            Apptimize.engine = null;
        }
    }
}
