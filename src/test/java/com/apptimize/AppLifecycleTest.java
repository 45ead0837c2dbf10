/*
 * Drives a real activity through Robolectric to check what ForegroundTracker tells its listeners
 * at launch, after going to the background and on return, and that ThreadDumpMonitor's watchdog
 * thread runs only while the app is in the foreground. Each test first registers the dispatcher
 * that the tracker was built on. Because the grace timer runs on a background executor, each step
 * waits on that executor and then drains the main looper before asserting.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    private final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();
    private final ForegroundTracker tracker = new ForegroundTracker(dispatcher, new SdkContext(),
            new SessionHandler(Looper.getMainLooper()));
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    // the grace timer runs on the SDK's scheduled executor
    private void runTimerAndMainLooper() throws Exception {
        // Blocking on get waits the full 700 ms on the timer's executor, which the test relies on
        // being longer than the grace delay; idling the main looper then runs what the timer
        // posted there.
        ExecutorHolder.scheduledExecutor.schedule(() -> { }, 700, TimeUnit.MILLISECONDS).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean watchdogRuns() {
        // Scans every live thread in the JVM, so a watchdog started by any monitor counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof WatchdogThread && t.isAlive());
    }

    @Test
    public void aListenerIsToldOfTheLaunchTheBackgroundAfterTheGraceTimerAndTheReturn() throws Exception {
        app.registerActivityLifecycleCallbacks(dispatcher);
        tracker.addListener(new AppLifecycleListener() {
            public void onActivityResumed(Activity activity) { calls.add("launch"); }
            public void onActivityPaused(Activity activity) { calls.add("return"); }
            public void onBackground() { calls.add("background"); }
        });

        // setup() takes the activity through create, start and resume, which the listener records
        // as "launch".
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        runTimerAndMainLooper();
        assertEquals(Arrays.asList("launch"), calls);

        // With the only activity stopped, "background" is recorded only after the grace timer has
        // run.
        activity.pause().stop();
        runTimerAndMainLooper();
        assertEquals(Arrays.asList("launch", "background"), calls);
        assertTrue(tracker.isInBackground());

        // The listener records its onActivityPaused call as "return", and that is the entry
        // expected after the app comes back.
        activity.restart().resume();
        runTimerAndMainLooper();
        assertEquals(Arrays.asList("launch", "background", "return"), calls);
    }

    @Test
    public void theWatchdogReportsABlockedMainThreadInTheForegroundOnly() throws Exception {
        app.registerActivityLifecycleCallbacks(dispatcher);
        // Built only for its effect on the tracker; no watchdog thread exists until an activity
        // reaches the foreground.
        new ThreadDumpMonitor(new HangReporter(), tracker);
        assertFalse(watchdogRuns());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watchdogRuns());
        // the main thread (this test) runs no tick past the watchdog's 5 s interval
        for (int i = 0; i < 120 && !hangReported(); i++) {
            // Up to 120 polls at 100 ms, 12 s in all, which covers the watchdog's first 5 s
            // interval with room to spare.
            Thread.sleep(100);
        }
        assertTrue(hangReported());

        activity.pause().stop();
        runTimerAndMainLooper();
        Thread.sleep(200);
        // The 200 ms sleep gives the cancelled watchdog thread time to end before isAlive is
        // checked.
        assertFalse(watchdogRuns());
    }

    private static boolean hangReported() {
        // The captured stack of the blocked main thread holds this test method's frame, so an
        // error-level log naming the method marks the report.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR
                && log.msg.contains("theWatchdogReportsABlockedMainThreadInTheForegroundOnly"));
    }
}
