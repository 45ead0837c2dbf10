package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.apptimize.stubs.StandInServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The live session with the dashboard (the stand-in server) through Apptimize.start and the app's lifecycle, and
 * the hook handlers that turn another SDK's calls into the SDK's events.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private ExperimentController sdk;

    @Before
    public void start() throws Exception {
        // no session of an earlier test runs: the remote log keeps its lines
        Tracker.stop();
        File config = folder.newFile();
        Files.write(config.toPath(), "{}".getBytes("UTF-8"));
        server = StandInServer.start(config);
        // The SDK is started against the server's root URL.
        sdk = Started.start(server.url("/"));
    }

    @After
    public void stop() {
        server.close();
    }

    // Waits until a message that the dashboard got holds the text
    private void awaitMessage(String text) throws Exception {
        // This polls up to 100 times, 50 ms apart (about 5 s). Each pass idles the main looper, so
        // work posted to the main thread can run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Upload upload : server.uploads()) {
                if (upload.body.contains(text)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(text + " not in " + server.uploads().size() + " messages");
    }

    @Test
    public void theSessionRunsInTheForegroundAndTakesTheDashboardsCommand() throws Exception {
        // This line is logged before any session exists. It must still reach the dashboard once
        // the session starts.
        Logger.errorForced("LiveSessionTest", "a line before the session");
        final List<String> stops = new ArrayList<String>();
        // The listener records the order of the command and the stop callbacks.
        sdk.getReporter().setListener(new ReportListener(null) {
            @Override
            void onCommand(JSONObject command) {
                stops.add("command");
            }

            @Override
            void onStop() {
                stops.add("stop");
            }
        });

        // setup() brings the activity to the foreground, which is when the session runs.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // the hello (its keys are blank, the message handler stands for it), then the attributes message
        awaitMessage(InitMessageHandler.class.getName());
        awaitMessage("{\"\":\"\"}");
        awaitMessage("a line before the session");
        // a command of the dashboard makes the session flush: an attribute that changes is sent
        server.command("{\"live\":true}");
        sdk.setAttribute(AttributeScope.USER, "plan", "gold");
        awaitMessage("gold");

        // Sending the activity to the background ends the session. The 700 ms wait and the looper
        // idle let the stop arrive after the command.
        activity.pause().stop();
        ExecutorHolder.scheduledExecutor.schedule(() -> { }, 700, TimeUnit.MILLISECONDS).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("command", "stop"), stops);
    }

    // Another analytics SDK's event call, as the app makes it
    public static class Analytics {
        public void track(String event, Map<String, Object> properties) {
        }
    }

    @Test
    public void anotherSdksHookedEventCallBecomesATrackedEvent() throws Exception {
        Method track = Analytics.class.getMethod("track", String.class, Map.class);
        // The handler turns the hooked call's event name and map into a metric event on the SDK's
        // tracker.
        HookManager.addCallback(track, new MapEventHandler(new EventDispatcher(sdk, getClass().getClassLoader()),
                EventSource.METRIC));
        // Unused argument slots are passed as null.
        ReflectiveInvoker.invoke(new Analytics(), track, "checkout", Collections.singletonMap("items", 2), null, null,
                null, null, null, null);
        // The event's property map must appear in the stored rows.
        assertTrue(sdk.getRepository().eventTracker.loadRecords().toString().contains("\"items\":2"));
    }
}
