/*
 * Checks that settings given to a ConfigManager are kept in the SessionManager store across a
 * close and reopen, and that clearStoredSettings removes them. The test saves through one manager
 * and waits for the store's delayed save on the shared scheduled executor. It then reopens the
 * store and reads through a fresh manager.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final SdkContext sdk = new SdkContext();
    /**
     * Not final because the test swaps in a reopened store, and tearDown then closes whichever
     * store the field holds last.
     */
    private SessionManager store = new SessionManager(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        store.close();
    }

    // Waits past the store's 50 ms save
    static void drainSaves() throws Exception {
        // Schedules an empty task 150 ms out on the shared scheduled executor, and get blocks
        // until it has run, which is past the 50 ms save delay.
        ExecutorHolder.scheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
            }
        }, 150, TimeUnit.MILLISECONDS).get();
    }

    @Test
    public void settingsOutliveTheManagerUntilCleared() throws Exception {
        ConfigManager first = new ConfigManager(store, sdk, true);
        first.setSettings(new StoredConfig("app", "hash", "etag", "1.0", "3.0", null,
                Collections.singleton(5L), "", true));
        first.refreshIfEnabled();
        drainSaves();
        // The save was awaited before this close, so the reopened store can read what was written.
        store.close();
        store = new SessionManager(RuntimeEnvironment.getApplication());

        ConfigManager second = new ConfigManager(store, sdk, true);
        // getTracker returns the third constructor argument, here "etag".
        assertEquals("etag", second.getSettings().getTracker());
        assertEquals(Collections.singleton(5L), second.getSettings().getEnrolledIds());

        second.clearStoredSettings();
        // After clearing, even a brand-new manager on the same store finds no settings.
        assertNull(new ConfigManager(store, sdk, true).getSettings());
    }
}
