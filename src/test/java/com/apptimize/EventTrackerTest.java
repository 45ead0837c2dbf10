/*
 * Exercises EventTracker's queue of events kept in the SessionManager store. It covers row order,
 * removal after an acknowledged upload, persistence across a reopen, stop and start, and user id
 * rows. Each test queues events that carry an "i" index, reads the rows back with loadRecords, and
 * assertRows checks them in order. sendBatch gets a fake HttpURLConnection that only carries a
 * response code, so no request is made.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private final SdkContext sdk = new SdkContext();
    private SessionManager store;
    private EventTracker tracker;

    @Before
    public void setUp() {
        store = new SessionManager(RuntimeEnvironment.getApplication());
        // Each test gets a fresh store and tracker, and tearDown closes the store.
        tracker = newTracker(store);
    }

    @After
    public void tearDown() {
        store.close();
    }

    private EventTracker newTracker(SessionManager store) {
        // The StoreGuard wraps the same store the tracker writes to, and storedRowsOutliveTheStore
        // reuses this wiring with a reopened store.
        return new EventTracker(store, new PropertyStore(), null, sdk, new StoreGuard(store),
                new AsyncTaskRunner(ExecutorHolder.executor));
    }

    private void track(String name, int index) {
        tracker.queueAction(name, EventSource.METRIC, Collections.<String, Object>singletonMap("i", index));
    }

    // Row k must be the event queued with index k
    private static void assertRows(List<JSONObject> rows, int... indexes) {
        assertEquals(indexes.length, rows.size());
        for (int k = 0; k < indexes.length; k++) {
            // Matches the text "\"i\":" followed by the index, for example "\"i\":3" for index 3.
            assertTrue(rows.get(k).toString(), rows.get(k).toString().contains("\"i\":" + indexes[k]));
        }
    }

    private static HttpURLConnection answer(final int code) throws Exception {
        // The instance initializer sets the protected responseCode field, and connect and
        // disconnect do nothing.
        return new HttpURLConnection(new URL("http://localhost/")) {
            {
                responseCode = code;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
    }

    @Test
    public void queuedEventsComeBackInTheOrderTheyWereQueued() {
        track("a", 1);
        // queueAction and queueEvent rows interleave in one sequence, in the order of the calls.
        tracker.queueEvent("b", Collections.<String, Object>singletonMap("i", 2));
        assertTrue(tracker.hasPending());
        track("c", 3);
        tracker.queueEvent("d", Collections.<String, Object>singletonMap("i", 4));

        assertRows(tracker.loadRecords(), 1, 2, 3, 4);
    }

    @Test
    public void anAcknowledgedUploadRemovesItsRowsOnly() throws Exception {
        track("a", 1);
        track("b", 2);
        // A snapshot of rows 1 and 2, taken before row 3 is queued.
        List<JSONObject> sent = tracker.loadRecords();
        track("c", 3);

        // A 500 answer leaves every row, while the later 200 answer removes only the sent rows 1
        // and 2, so row 3 stays pending.
        tracker.sendBatch(sent, answer(500));
        assertRows(tracker.loadRecords(), 1, 2, 3);

        tracker.sendBatch(sent, answer(200));
        assertRows(tracker.loadRecords(), 3);
        assertTrue(tracker.hasPending());
    }

    @Test
    public void storedRowsOutliveTheStore() {
        track("a", 1);
        // The store is closed right after queuing, yet the row can be read from a new store.
        store.close();

        SessionManager reopened = new SessionManager(RuntimeEnvironment.getApplication());
        assertRows(newTracker(reopened).loadRecords(), 1);
    }

    @Test
    public void stopStoresWhatWaitedAndNothingAfter() {
        tracker.queueEvent("a", Collections.<String, Object>singletonMap("i", 1));
        // stop keeps what was queued before it, rows queued while stopped are not stored, and
        // start resumes storing.
        tracker.stop();
        track("b", 2);

        assertRows(tracker.loadRecords(), 1);
        tracker.start();
        track("c", 3);
        assertRows(tracker.loadRecords(), 1, 3);
    }

    @Test
    public void aUserIdIsStoredAsARow() {
        // A user id passed to enqueue becomes one row that contains the string.
        tracker.enqueue("someone");

        List<JSONObject> rows = tracker.loadRecords();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).toString().contains("someone"));
    }
}
