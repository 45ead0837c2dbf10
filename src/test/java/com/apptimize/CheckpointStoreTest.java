/*
 * Each test builds a CheckpointStore on a real SessionManager and ConfigManager plus a freshly
 * started engine, then counts what comes out: the Flags callback counts finished calls, the
 * listener queues targets and updates, and the overridden event bus records reported event types.
 * The tests cover enrollment from an applied configuration, a stored legacy state, drafts and
 * their promotion, the enrollment and unenrollment reasons given by reconcile, and metadata that
 * cannot be parsed. After each test the pending saves are drained before the store is closed.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CheckpointStore applies a configuration to this user over the real store. No metadata that the readers can read
 * holds a variant (every key is blank), so the configuration is built with the constructor its reader uses.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckpointStoreTest {
    private final List<EventType> reported = new ArrayList<EventType>();
    /**
     * An SdkContext whose event bus keeps only the type of each report, so a test can check which
     * events were raised.
     */
    private final SdkContext sdk = new SdkContext() {
        private final EventBus bus = new EventBus() {
            @Override
            void report(EventType type, Exception error) {
                reported.add(type);
            }
        };

        @Override
        EventBus getEventReporter() {
            return bus;
        }
    };
    /**
     * This one SessionManager is ConfigManager's store and both store arguments of
     * CheckpointStore, so a write through one is seen by the others.
     */
    private final SessionManager store = new SessionManager(RuntimeEnvironment.getApplication());
    private final ConfigManager defaults = new ConfigManager(store, sdk, true);
    private ExperimentManager engine;
    private CheckpointStore checkpoint;

    @Before
    public void setUp() throws Exception {
        engine = Started.start(null).getRepository();
        // No preprocessors are passed, and the timings come from the same context whose event bus
        // is recorded.
        checkpoint = new CheckpointStore(defaults, store, store, Collections.<Preprocessor>emptyList(), engine,
                new DeviceIdProvider(), new FlagStore(), "env", "user", "app", sdk, sdk.getTimings());
    }

    // Waits until the engine has applied the configuration that the store handed it
    private void assertPublished(V4Config config, String eventName, String tracker) throws Exception {
        // Up to 100 polls at 50 ms, five seconds in all, since the engine may apply the
        // configuration after the call returns; configs are compared by identity.
        for (int i = 0; i < 100 && (engine.getState() == null || engine.getState().getNode() != config); i++) {
            Thread.sleep(50);
        }
        assertSame(config, engine.getState().getNode());
        assertEquals(eventName, engine.getState().getEventName());
        assertEquals(tracker, engine.getState().getTracker());
    }
    private final BlockingQueue<Target> targets = new LinkedBlockingQueue<Target>();
    private final BlockingQueue<Update> updates = new LinkedBlockingQueue<Update>();
    /**
     * Empty attribute maps are enough because every variant and config built here uses
     * TargetingSpec.NONE.
     */
    private final TargetingEnvironment env = new TargetingEnvironment(null, new HashMap<String, Object>(), new HashMap<String, Object>(),
            new HashMap<String, Boolean>(), new ArrayList<Map<String, Object>>(), new HashMap<String, Set<String>>(), 1, 1);
    private final AtomicInteger completed = new AtomicInteger();
    /**
     * Counts each time the store signals that a call has finished, to compare against the number
     * of calls made.
     */
    private final Flags done = new Flags() {
        @Override
        public void run() {
            completed.incrementAndGet();
        }
    };

    @After
    public void tearDown() throws Exception {
        // Waits for ConfigManager's pending saves first, so that no save runs after the store is
        // closed.
        ConfigManagerTest.drainSaves();
        store.close();
    }

    private static Variant variant(long id, ConfigRecord... values) {
        // Only the id varies: test id 3, version 1 and cycle 1 are fixed, and the name is
        // "variant" plus the id, for example "variant7".
        return new Variant(TargetingSpec.NONE, ActionList.EMPTY, id, 3L, "test", "key", "variant" + id,
                Arrays.asList(values), "label", 1, 1);
    }

    private static V4Config config(Variant variant) throws Exception {
        // The constructor is found by its exact eleven parameter types; if its signature changes,
        // getDeclaredConstructor throws NoSuchMethodException and every test that builds a config
        // fails.
        Constructor<V4Config> make = V4Config.class.getDeclaredConstructor(int.class, String.class, int.class,
                List.class, List.class, TargetingSpec.class, ActionList.class, List.class, List.class, List.class,
                List.class);
        make.setAccessible(true);
        List<Object> none = Collections.emptyList();
        // The config has the single key "k" and one override whose only variant is the given one;
        // the other lists are empty.
        return make.newInstance(4, "config", 2, none, Arrays.asList("k"), TargetingSpec.NONE, ActionList.EMPTY,
                Arrays.asList(new OverrideSpec(Arrays.asList(variant))), none, none, none);
    }

    private void listen() {
        checkpoint.addObserver(new StateListener() {
            @Override
            public void onUpdate(boolean forceInterpret, Update patch) {
                updates.add(patch);
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onTransition(Target previousState, Target newState, Options option) {
                // Any transition other than an update fails the test from inside the callback.
                assertSame(Options.UPDATED, option);
                targets.add(newState);
            }
        });
    }

    @Test
    public void appliedConfigEnrollsTheUserAndTellsTheListeners() throws Exception {
        listen();
        // A variable named "v" and a list record, both untargeted, are the records that variant 7
        // sets.
        IndexedRecord setting = new IndexedRecord("v", 5, false, TargetingSpec.NONE, ActionList.EMPTY);
        ListRecord record = new ListRecord(new ListItem(new JSONObject("{\"a\":1}")), TargetingSpec.NONE, ActionList.EMPTY);
        V4Config config = config(variant(7, setting, record));
        Map<Long, UpdateEntry> results = new HashMap<Long, UpdateEntry>();
        UpdateEntry kept = new UpdateEntry(variant(7), new MetricValues());
        UpdateEntry left = new UpdateEntry(variant(9), new MetricValues());
        results.put(7L, kept);
        results.put(9L, left);
        // The previous update has entries for variants 7 and 9; only 7 is in the config, so after
        // applying, 7's entry is kept and 9's entry becomes a leftover item.
        Update previous = new Update(results, new ArrayList<UpdateEntry>(), 1);

        // trackEvent and processResults each apply the same config and each call done once, which
        // explains the count of 2 and the two rounds of targets and updates below.
        checkpoint.trackEvent(config, "hash", "etag", previous, new HashSet<Long>(), false, env, done);
        checkpoint.processResults(previous, new HashSet<Long>(), false, env, done);
        assertEquals(2, completed.get());
        for (int i = 0; i < 2; i++) {
            // poll waits up to 5 s because the listener may be told after the call returns; a null
            // result fails on the next line.
            Target target = targets.poll(5, TimeUnit.SECONDS);
            assertSame(config, target.getConfig().getNode());
            assertEquals(Collections.singleton(7L), target.getExperimentIds());
            // The variable is keyed by its name and is the same record object that the variant
            // holds.
            assertEquals(Collections.singletonMap("v", (VariableState) setting), target.getExperimentsByName());
            assertEquals(Collections.singletonList(record.getItem()), target.getRecords());
            Update update = updates.poll(5, TimeUnit.SECONDS);
            assertEquals(Collections.singletonMap(7L, kept), update.getEntries());
            assertEquals(Collections.singletonList(left), update.getItems());
        }

        // a forced variant that the config does not hold enrolls the user in nothing
        checkpoint.processResults(previous, Collections.singleton(8L), false, env, done);
        // With nothing enrolled, both previous entries, for 7 and 9, end up as leftover items,
        // which gives the size of 2.
        assertTrue(targets.poll(5, TimeUnit.SECONDS).getExperimentIds().isEmpty());
        assertEquals(2, updates.poll(5, TimeUnit.SECONDS).getItems().size());
    }

    @Test
    public void storedLegacyStateBecomesTheTarget() throws Exception {
        listen();
        // The stored state has no V4 config and enrolled id 5; after the refresh and the drained
        // save, processResults takes it up as the target.
        defaults.setSettings(new StoredConfig("app", "hash", "etag", "1", "2", null, Collections.singleton(5L), "", true));
        defaults.refreshIfEnabled();
        ConfigManagerTest.drainSaves();
        checkpoint.processResults(new Update(), new HashSet<Long>(), false, env, done);
        assertEquals(1, completed.get());
        // The target's tracker is the etag of the stored state.
        assertEquals("etag", targets.poll(5, TimeUnit.SECONDS).getConfig().getTracker());
    }

    @Test
    public void draftConfigAppliesUntilPromotedTwice() throws Exception {
        V4Config draft = config(variant(7));
        // Recording a draft makes the store pending and publishes the draft at once, with an empty
        // event name and no tracker.
        checkpoint.recordEvent(draft);
        assertTrue(checkpoint.isPending());
        assertPublished(draft, "", null);

        // while the draft applies, a downloaded config waits on the default store
        V4Config downloaded = config(variant(8));
        // While the draft is pending, the downloaded config only finishes the call; it is not
        // published yet.
        checkpoint.trackEvent(downloaded, "hash", "etag", new Update(), new HashSet<Long>(), false, env, done);
        assertEquals(1, completed.get());
        // The first promote leaves the store pending; the second clears it and publishes the
        // downloaded config with its hash as the event name and its etag as the tracker.
        checkpoint.promote();
        assertTrue(checkpoint.isPending());
        checkpoint.promote();
        assertFalse(checkpoint.isPending());
        assertPublished(downloaded, "hash", "etag");

        checkpoint.recordEvent(draft);
        // A null map also clears a pending draft.
        checkpoint.updateFromMap(null);
        assertFalse(checkpoint.isPending());
    }

    @Test
    public void reconcileTellsWhichVariantsJoinedAndWhyOthersLeft() throws Exception {
        final List<String> reported = new ArrayList<String>();
        ReconcileListener listener = new ReconcileListener() {
            @Override
            public void onEnrolled(Variant variant) {
                reported.add("+" + variant.getVariantId());
            }

            @Override
            public void onUnenrolled(Variant variant, Apptimize.UnenrollmentReason reason) {
                reported.add(reason + " " + variant.getVariantId());
            }
        };
        // Each target enrolls the user in the only variant of its config.
        Target seven = target(config(variant(7)), 7L);
        Target eight = target(config(variant(8)), 8L);
        // From no target to seven, 7 joins. From seven to eight, 7 leaves with VARIANT_CHANGED
        // before 8 joins. From eight to a target without a config, 8 leaves with
        // EXPERIMENT_STOPPED.
        Target.reconcile(null, seven, listener);
        Target.reconcile(seven, eight, listener);
        Target.reconcile(eight, target(null), listener);
        assertEquals(Arrays.asList("+7", "VARIANT_CHANGED 7", "+8", "EXPERIMENT_STOPPED 8"), reported);
    }

    private static Target target(V4Config config, Long... enrolled) {
        Set<Long> ids = new HashSet<Long>(Arrays.asList(enrolled));
        Map<String, VariableState> none = Collections.emptyMap();
        // The enrolled ids fill two arguments, the stored state's set and the target's own; the
        // variable maps and the record list are empty.
        return new Target(new StoredConfig("app", "hash", "etag", "1", "2", config, ids, "", true), none, none,
                Collections.<String, Long>emptyMap(), ids, Collections.<String>emptySet(), Collections.<ListItem>emptyList());
    }

    @Test
    public void metadataItCannotReadEndsInParseError() {
        // An empty map and a map with one numeric entry under the blank key each fail to parse,
        // report one PARSE_ERROR each, and leave nothing pending.
        checkpoint.updateFromMap(new HashMap<Object, Object>());
        checkpoint.updateFromMap(Collections.<Object, Object>singletonMap("", 3));
        assertEquals(Arrays.asList(EventType.PARSE_ERROR, EventType.PARSE_ERROR), reported);
        assertFalse(checkpoint.isPending());
    }
}
