/*
 * Tests SyncManager over a SessionManager store. update replaces its per-variant entries and its
 * scoped list on the worker thread. getSnapshot returns an Update holding those entries with their
 * metric values, plus a timestamp. applySnapshot takes a snapshot that was sent and keeps its
 * timestamp as the last version.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private final SdkContext sdk = new SdkContext();
    private final SessionManager store = new SessionManager(RuntimeEnvironment.getApplication());
    private final SyncManager metrics = new SyncManager(store, sdk);

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * A variant with the given id and no records, paired with new, empty metric values.
     */
    private static UpdateEntry entry(long variantId) {
        return new UpdateEntry(new Variant(TargetingSpec.NONE, ActionList.EMPTY, variantId, 1L, "test", "key",
                "variant", Collections.<ConfigRecord>emptyList(), null, 1, 1), new MetricValues());
    }

    // The store's contents are replaced on the worker thread
    private void update(final Map<Long, UpdateEntry> sets, final List<UpdateEntry> scoped) {
        // post queues the change on the shared worker, and the test relies on sync waiting for it,
        // so the store is updated by the time update returns.
        TaskScheduler.post(new Flags() {
            @Override
            public void run() {
                metrics.update(sets, scoped);
            }
        });
        sdk.getStorage().sync();
    }

    @Test
    public void countedAndSetMetricsAreInTheNextSnapshot() throws Exception {
        update(Collections.singletonMap(7L, entry(7)), Collections.<UpdateEntry>emptyList());
        long before = metrics.getSnapshot().getTimestamp();

        metrics.incrementNumber("clicks", 1);
        metrics.incrementNumber("clicks", 2);
        metrics.setNumber("score", 5);

        Update next = metrics.getSnapshot();
        JSONObject values = next.getEntries().get(7L).values.toJson();
        // The increments 1 + 2 give clicks 3, and setNumber gives score 5. The new snapshot's
        // timestamp must be later than the one taken before.
        assertEquals(3.0, values.getDouble("clicks"), 0);
        assertEquals(5.0, values.getDouble("score"), 0);
        assertTrue(next.getTimestamp() > before);
    }

    @Test
    public void applySnapshotKeepsTheSentVersionAndDropsTheSentScopedValues() {
        update(Collections.<Long, UpdateEntry>emptyMap(), Arrays.asList(entry(8), entry(9)));
        Update sent = metrics.getSnapshot();
        // The second update passes null for the map and adds variant 10 to the scoped list.
        update(null, Arrays.asList(entry(8), entry(9), entry(10)));

        metrics.applySnapshot(sent);

        assertEquals(sent.getTimestamp(), metrics.getLastVersion());
        List<UpdateEntry> left = metrics.getSnapshot().getItems();
        // The applied snapshot held 8 and 9, so those are dropped and only 10 is left, which was
        // added after that snapshot was taken.
        assertEquals(1, left.size());
        assertEquals(10L, left.get(0).variant.getVariantId());
    }
}
