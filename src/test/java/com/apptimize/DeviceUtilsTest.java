/*
 * Checks that the install id is a UUID string and that a second call returns it unchanged. Checks
 * that the device name is the build model, a space and the given short id, for example MODEL plus
 * " ab". Checks that the Robolectric test process counts as the main process.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void installIdIsCreatedOnceAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        String first = DeviceUtils.getInstallId(context, null);
        assertNotNull(UUID.fromString(first));
        assertEquals(first, DeviceUtils.getInstallId(context, null));
    }

    @Test
    public void namesTheDeviceFromAShortIdAndTheMainProcess() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(android.os.Build.MODEL + " ab", DeviceUtils.getDeviceName(new ApptimizeOptions(), "ab"));
        assertEquals(true, DeviceUtils.isMainProcess(context));
    }
}
