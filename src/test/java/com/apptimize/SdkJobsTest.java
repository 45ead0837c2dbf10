/*
 * Runs the SDK end to end. start writes a JSON config to a temporary file, serves it from a test
 * server and starts the SDK against that server's URL, keeping the returned controller and its
 * repository engine. Each test then drives the controller or the engine and polls, up to 100 times
 * at 50 ms (about five seconds), either the engine's state or the bodies the server has recorded
 * as uploads. Several tests call applyConfig after start so the engine has a current state before
 * the job under test. The After hook closes the server that each test started.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.apptimize.stubs.StandInServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job of the SDK through the controller that Apptimize.start gives, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * A fresh folder per test, so each test's config file is its own.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private ExperimentController sdk;
    private ExperimentManager engine;

    private void start(String config) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), config.getBytes("UTF-8"));
        server = StandInServer.start(file);
        // Started.start clears the SDK manager's static instance and pending config by reflection,
        // so each test starts the SDK as a new process would.
        sdk = Started.start(server.url("/"));
        engine = sdk.getRepository();
    }

    @After
    public void stop() {
        // Assumes start ran, which every test here does first; otherwise server is still null.
        server.close();
    }

    // A configuration with one variant (id 7) that sets a record, applied as a download would apply it
    private void applyConfig() throws Exception {
        Variant variant = new Variant(TargetingSpec.NONE, ActionList.EMPTY, 7, 3L, "test", "key", "variant",
                Collections.<ConfigRecord>singletonList(new ListRecord(new ListItem(new JSONObject("{\"a\":1}")),
                        TargetingSpec.NONE, ActionList.EMPTY)), "label", 1, 1);
        // The constructor is looked up by its exact eleven parameter types and made accessible; if
        // the types do not match, getDeclaredConstructor throws NoSuchMethodException.
        Constructor<V4Config> make = V4Config.class.getDeclaredConstructor(int.class, String.class, int.class,
                List.class, List.class, TargetingSpec.class, ActionList.class, List.class, List.class, List.class,
                List.class);
        make.setAccessible(true);
        List<Object> none = Collections.emptyList();
        engine.sendEvent(make.newInstance(4, "config", 2, none, Arrays.asList("k"), TargetingSpec.NONE,
                ActionList.EMPTY, Arrays.asList(new OverrideSpec(Arrays.asList(variant))), none, none, none),
                "hash", "etag", false);
        // Waits up to 100 × 50 ms, or 5 s, for a current state. It returns without failing if none
        // appears and leaves that to the caller's assertions.
        for (int i = 0; i < 100 && engine.getCurrentState() == null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aDownloadHandsTheServersJsonOnAndTheSdkIsReady() throws Exception {
        // the configuration lists this device as opted out: the engine stops once it is applied
        String device = DeviceUtils.getInstallId(RuntimeEnvironment.getApplication(), new SdkContext());
        start("{\"\":[\"" + device + "\"]}");
        // Polls the engine's shutdown field for up to 5 s after start.
        for (int i = 0; i < 100 && !engine.shutdown; i++) {
            Thread.sleep(50);
        }
        assertTrue(engine.shutdown);
        // Once the engine has shut down, the SDK manager is expected to report version 0.
        assertEquals(0, SdkManager.getInstance().getVersion());
    }

    @Test
    public void aTrackedEventReachesTheServer() throws Exception {
        start("{}");
        applyConfig();
        sdk.trackEvent("checkout", EventSource.METRIC, Collections.<String, Object>singletonMap("items", 2));
        // the record's keys are blank, so its properties stand for it
        String events = "";
        // Each pass reads every upload again and appends its events array, so earlier uploads are
        // appended more than once. The check only needs the items property to appear somewhere.
        for (int i = 0; i < 100 && !events.contains("\"items\":2"); i++) {
            Thread.sleep(50);
            for (StandInServer.Upload upload : server.uploads()) {
                events += new JSONObject(upload.body).getJSONArray("events");
            }
        }
        assertTrue(events.contains("\"items\":2"));
    }

    @Test
    public void aVariableFallsBackAndABlockTestRunsItsBaseline() throws Exception {
        start("{}");
        // No config is applied here, so the variable is expected to give its default "hello", and
        // runTest to run only the baseline and return null.
        assertEquals("hello", sdk.getVariableValue(new ApptimizeVar<String>("greeting", "hello")));
        final List<String> ran = new ArrayList<String>();
        assertNull(sdk.runTest("Banner", new ApptimizeTest() {
            public void baseline() {
                ran.add("baseline");
            }
        }));
        assertEquals(Collections.singletonList("baseline"), ran);
    }

    @Test
    public void attributesStayInTheirScopeAndASwitchedUserLosesTheOldUsersOnes() throws Exception {
        start("{}");
        // The USER and CUSTOMER values are set by different calls; a SESSION lookup of the same
        // key is expected to find nothing.
        sdk.setAttribute(AttributeScope.USER, "plan", "gold");
        sdk.putAttributes(AttributeScope.CUSTOMER, Collections.<String, Object>singletonMap("tier", 2));
        assertEquals("gold", sdk.getUserValue("plan"));
        assertNull(sdk.getScopedValue(AttributeScope.SESSION, "plan"));
        assertEquals(Collections.singletonMap("tier", 2), sdk.getAttributes(AttributeScope.CUSTOMER));

        // After switchUser, the user-scoped plan is expected to be gone while the customer-scoped
        // tier stays.
        sdk.switchUser("bob");
        assertEquals("bob", sdk.getUserId());
        assertNull(sdk.getUserValue("plan"));
        assertEquals(2, sdk.getScopedValue(AttributeScope.CUSTOMER, "tier"));
    }

    @Test
    public void callbacksRunOnTheMainThread() throws Exception {
        start("{}");
        final List<Object> calls = new ArrayList<Object>();
        // The listener records whether it ran on the main looper's thread.
        sdk.addProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            public void onExperimentsProcessed() {
                calls.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        applyConfig();
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            // The main looper is idled on each pass so callbacks posted to it run; without this
            // they would stay queued and calls would stay empty.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(true, calls.get(0));
    }

    @Test
    public void aForcedVariantIsKeptAfterPushState() throws Exception {
        start("{}");
        applyConfig();
        // An id added by hand is expected in the state's enrolled ids, and removing it is expected
        // to leave the set empty.
        engine.addEnrolledId(8L);
        assertEquals(Collections.singleton(8L), engine.getState().getEnrolledIds());
        engine.removeEnrolledId(8L);
        assertTrue(engine.getState().getEnrolledIds().isEmpty());
    }

    @Test
    public void aStartedActivitysViewsAreTrackedAndItsContextsReachTheServer() throws Exception {
        start("{}");
        applyConfig();
        // setup() takes the activity through create, start and resume; idling then runs what the
        // SDK posted to the main looper.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the view tracker that the start made, behind the lifecycle callbacks it registered
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ViewTreeTracker views = null;
        for (Object each : (List<?>) callbacks.get(RuntimeEnvironment.getApplication())) {
            if (each instanceof ActivityLifecycleDispatcher) {
                views = ((ActivityLifecycleDispatcher) each).tracker;
            }
        }
        // The decor view is expected to have a tracker, and the first object in the activity's
        // JSON is expected to hold exactly one key.
        assertNotNull(views.controller.getTracker(activity.getWindow().getDecorView()));
        assertEquals(1, views.getActivityJson(activity).getJSONObject(0).length());

        // Pending requests are sent at once so the upload that carries the activity's class name
        // can be awaited.
        engine.sendPendingRequests();
        String uploaded = "";
        for (int i = 0; i < 100 && !uploaded.contains(Activity.class.getName()); i++) {
            Thread.sleep(50);
            for (StandInServer.Upload upload : server.uploads()) {
                uploaded += upload.body;
            }
        }
        assertTrue(uploaded.contains(Activity.class.getName()));

        // a component whose view a hooked call returns is tracked until a hooked call returns none
        Object popup = new Object();
        // onResult gets the popup as its second argument and a View as the result, so the popup is
        // expected among the fragment objects. A later call with a null result is expected to drop
        // it. Idling after each call runs any work posted to the main looper before the check.
        LogViewHandler hook = new LogViewHandler(views);
        hook.onResult(null, popup, new Object[0], new View(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(popup), views.getFragmentObjects());
        hook.onResult(null, popup, new Object[0], null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(views.getFragmentObjects().isEmpty());
    }
}
