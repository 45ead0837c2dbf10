/*
 * Checks StorageUtils on files in the app's storage. A flag file made through getFile is consumed
 * by createSync, which returns an entry with a date and deletes the file. createAsync then returns
 * null, and afterwards the flag file exists again. A blank name is expected to give null from both
 * calls and to leave the app's other files and its files directory in place.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SdkContext sdk = new SdkContext();

    @Test
    public void aFlagFileIsTakenOnceAndAsyncLeavesItForNextTime() throws Exception {
        File flag = StorageUtils.getFile(context, "flag");
        assertTrue(flag.createNewFile());

        // The order matters: createSync must consume the file before createAsync runs, or the
        // existence checks would not show what each call did.
        assertNotNull(StorageUtils.createSync(context, sdk, "flag").getDate());
        assertFalse(flag.exists());
        assertNull(StorageUtils.createAsync(context, sdk, "flag"));
        assertTrue(flag.exists());
    }

    @Test
    public void aBlankNameTouchesNoFileOfTheApp() throws Exception {
        File appFile = StorageUtils.getFile(context, "app-data");
        assertTrue(appFile.createNewFile());

        assertNull(StorageUtils.createSync(context, sdk, ""));
        assertNull(StorageUtils.createAsync(context, sdk, ""));
        assertTrue(appFile.exists());
        assertTrue(StorageUtils.getFilesDirectory(context).isDirectory());
    }
}
