/*
 * Checks that an offline flag given to one NetworkStatusChecker is seen by a later checker built
 * with null for the same context, and that notifyOfflineMode(false) clears it for the checker
 * after that.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusCheckerTest {
    @Test
    public void theStoredOfflineModeKeepsTheSdkOffTheNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        SdkContext sdk = new SdkContext();
        // This checker is not kept; only the state it leaves behind for this context matters.
        new NetworkStatusChecker(context, true, sdk);

        NetworkStatusChecker restarted = new NetworkStatusChecker(context, null, sdk);
        assertTrue(restarted.isOffline());
        restarted.notifyOfflineMode(false);
        assertFalse(new NetworkStatusChecker(context, null, sdk).isOffline());
    }
}
