/*
 * Checks Logger filtering at level WARNING. A plain error call writes nothing, and forced calls
 * write only at or above the level. ShadowLog captures the lines and is cleared first, and the
 * level is reset to VERBOSE after each test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void resetLevel() {
        Logger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    @Test
    public void releaseBuildWritesOnlyForcedLinesAtOrAboveTheLevel() {
        ShadowLog.clear();
        Logger.setLevel(ApptimizeOptions.LogLevel.WARNING);

        // Worked case: of these four calls, only the forced warning and the forced error pass, and
        // the error line carries its throwable.
        Logger.error("tag", "not forced");
        Logger.infoForced("tag", "below the level");
        Logger.warningForced("tag", "warned");
        Logger.errorForcedThrowable("tag", "failed", new IllegalStateException());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("warned", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("failed", logs.get(1).msg);
        assertEquals(IllegalStateException.class, logs.get(1).throwable.getClass());
    }
}
