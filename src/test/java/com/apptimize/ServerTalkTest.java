/*
 * Exercises the SDK's HTTP parts against a test server that answers with CONFIG. The server is
 * started from a temporary file before each test and closed after it. NetworkClient.checkEndpoint,
 * UpdateSession.submit, UrlFetcher.fetch, and Reporter.upload with EventTracker.sendBatch are each
 * called directly. Trace turns a callback's calls into one string, so the order of start, success
 * or failure, and end is checked in a single assertion. Asynchronous calls are awaited by polling
 * or by a latch, each capped at about five seconds.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.StandInServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTalkTest {
    /**
     * Responses are compared with this exact text, so it has to come back unchanged from
     * JSONObject.toString.
     */
    private static final String CONFIG = "{\"stage\":7}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        File config = folder.newFile();
        Files.write(config.toPath(), CONFIG.getBytes("UTF-8"));
        server = StandInServer.start(config);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Writes S, +answer, - and E for the callback's calls. */
    static class Trace implements ResponseCallback<JSONObject> {
        final StringBuilder calls = new StringBuilder();

        public void onStart() { calls.append("S"); }
        /**
         * Appends the parsed body, so a success on CONFIG records +{"stage":7}.
         */
        public void onSuccess(JSONObject result, HttpURLConnection c) { calls.append("+" + result); }
        public void onFailure(HttpURLConnection c) { calls.append("-"); }
        public void onEnd() { calls.append("E"); }
    }

    @Test
    public void endpointCheckPassesWhenTheServerAnswersAndFailsWhenItIsDown() {
        NetworkClient client = new NetworkClient(new ApiClient(server.url("/"), "p"));
        Trace up = new Trace();
        // With the server up, the callback is expected to see start, the parsed body and end, all
        // before checkEndpoint returns.
        client.checkEndpoint(server.url("/check"), null, up);
        assertEquals("S+" + CONFIG + "E", up.calls.toString());

        // Once the server is closed, the next check is expected to give start, failure and end,
        // with no body.
        server.close();
        Trace down = new Trace();
        client.checkEndpoint(server.url("/check"), "device", down);
        assertEquals("S-E", down.calls.toString());
    }

    @Test
    public void guidPostReachesTheServerAndItsAnswerConfirmsTheSession() throws Exception {
        UpdateSession session = new UpdateSession();
        session.submit(new ApiClient(server.url("/session"), "p"), "guid-1");
        // Polls the confirmed flag for up to 5 s. The server's log must then hold exactly this one
        // POST, with the guid as its body.
        for (int i = 0; i < 100 && !session.confirmed.get(); i++) {
            Thread.sleep(50);
        }
        assertTrue(session.confirmed.get());
        List<StandInServer.Upload> uploads = server.uploads();
        assertEquals(1, uploads.size());
        assertEquals("POST /session guid-1",
                uploads.get(0).method + " " + uploads.get(0).path + " " + uploads.get(0).body);
    }

    @Test
    public void urlFetchHandsTheServersJsonBack() throws Exception {
        // The callback may run on another thread, so the result goes through an AtomicReference
        // and the latch bounds the wait at five seconds.
        final AtomicReference<JSONObject> fetched = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        new UrlFetcher().fetch(server.url("/config"), new ObjectCallback() {
            @Override
            public void onResult(JSONObject result) {
                fetched.set(result);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // String.valueOf turns a null result into "null", so a failed fetch fails this comparison
        // instead of throwing.
        assertEquals(CONFIG, String.valueOf(fetched.get()));
    }

    @Test
    public void anUploadReachesTheServerAndItsAnswerAcknowledgesTheRows() throws Exception {
        SessionManager store = new SessionManager(RuntimeEnvironment.getApplication());
        SdkContext sdk = new SdkContext();
        // The tracker writes through the SessionManager store and runs its tasks on the shared
        // executor. queueAction followed by loadRecords gives the rows to upload.
        final EventTracker tracker = new EventTracker(store, new PropertyStore(), null, sdk, new StoreGuard(store),
                new AsyncTaskRunner(ExecutorHolder.executor));
        tracker.queueAction("tap", EventSource.METRIC, Collections.<String, Object>singletonMap("i", 1));
        final List<JSONObject> rows = tracker.loadRecords();
        final Reporter reporter = new Reporter(new ApiClient(server.url("/upload"), "p"), sdk);
        final StoredConfig settings = new StoredConfig("app", null, null, null, null, null,
                Collections.<Long>emptySet(), null, true);
        final Map<String, Object> attributes = Collections.<String, Object>singletonMap("plan", "gold");
        // A Target whose only id is 5, with every other map, set and list empty.
        final Target target = new Target(settings, Collections.<String, VariableState>emptyMap(),
                Collections.<String, VariableState>emptyMap(), Collections.<String, Long>emptyMap(),
                Collections.singleton(5L), Collections.<String>emptySet(), Collections.<ListItem>emptyList());
        // what the engine does when the reporter's timer runs
        tracker.sendBatch(rows, reporter.upload(target.getRecords(), settings, new Update(), attributes,
                attributes, 7L, rows, target));

        List<StandInServer.Upload> uploads = server.uploads();
        assertEquals("POST /upload", uploads.get(0).method + " " + uploads.get(0).path);
        JSONObject body = new JSONObject(uploads.get(0).body);
        // The uploaded events must equal the loaded rows exactly, and the user attributes must
        // carry plan. The empty store afterwards shows that sendBatch took the server's answer as
        // acknowledging the rows.
        assertEquals(rows.toString(), body.getJSONArray("events").toString());
        assertEquals("gold", body.getJSONObject("userAttributes").getString("plan"));
        assertTrue(tracker.loadRecords().isEmpty());

        server.close();
        // With the server closed, the same upload is expected to return null.
        assertNull(reporter.upload(target.getRecords(), settings, new Update(), attributes, attributes, 7L, rows, target));
        // The store is closed here because this class has no After hook for it.
        store.close();
    }
}
