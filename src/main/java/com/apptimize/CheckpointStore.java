/*
 * Keeps the SDK's current targeting configuration and turns it into a Target snapshot of
 * experiment ids, variables and keys. There are two ConfigManager stores, a default one and a
 * draft one, and activeStore points at one of them; isPending is true while it points at the
 * draft. New configs arrive through trackEvent or commitEvent, which either store them or run the
 * preprocessor chain and then, by way of task objects, mergeResults, which walks the config with
 * chains of visitors to build the snapshot. Each snapshot change is sent to listeners on a thread
 * pool, and, when a CacheEntry bridge exists, the change is also logged to it with the getVersion
 * checksum.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * Implements ConfigListener mainly through getVersion; the load, flush and report callbacks are
 * empty, and most methods lock on this instance.
 */
public class CheckpointStore implements ConfigListener {
    private final SdkContext sdk;
    static final String TAG = CheckpointStore.class.getSimpleName();
    /**
     * Indexed table of constants filled once by the static initializer, used for log messages and
     * bridge names; callers pick entries by fixed index, so reordering the table changes which
     * text each call site uses.
     */
    private static final String[] strings;

    /**
     * Time source read in mergeResults when building the targeting environment.
     */
    private Counters clock;
    private String sessionId;
    /**
     * Stays null if building it throws NoSuchMethodException, which is why every use below checks
     * it first.
     */
    private CacheEntry bridge;

    /**
     * Holds either defaultStore or draftStore; isPending compares references, so it must only ever
     * be assigned one of those two objects.
     */
    ConfigManager activeStore;
    private final ConfigManager draftStore;
    private final ConfigManager defaultStore;
    private ConfigSupplier configSource;
    private final List<Preprocessor> rules;
    private final ExperimentManager publisher;
    private final DeviceIdProvider tracker;
    private final FlagStore provider;
    private final String appKey;

    private Target snapshot;
    private final String appId;
    /**
     * Counts promote calls since the last recordEvent, which resets it to zero.
     */
    private int refreshCount = 0;

    /**
     * Copy-on-write, so pool threads can read it while addObserver appends.
     */
    List<StateListener> observers = new CopyOnWriteArrayList<StateListener>();

    public CheckpointStore(ConfigManager defaultStore, ConfigSupplier configSource, ConfigSupplier draftSource,
                           List<Preprocessor> rules, ExperimentManager publisher, DeviceIdProvider tracker, FlagStore provider,
                           String appKey, String sessionId, String appId, SdkContext sdk, Counters clock) {
        // Both references start at the default store, so isPending is false until a draft is
        // found.
        this.activeStore = this.defaultStore = defaultStore;
        this.configSource = configSource;
        this.rules = rules;

        this.publisher = publisher;
        this.tracker = tracker;
        this.provider = provider;
        this.appKey = appKey;
        this.appId = appId;
        this.sdk = sdk;
        this.clock = clock;
        setSessionId(sessionId);

        Logger.info(TAG, strings[14]);
        this.draftStore = new ConfigManager(draftSource, sdk, true);

        // If there are any drafts available, use them
        if (this.draftStore.getSettings() != null) {
            // Switching to the draft makes isPending true, so trackEvent stores later configs on
            // the default store rather than applying them.
            this.activeStore = this.draftStore;
            this.draftStore.clearStoredSettings();
        }

        try {
            this.bridge = new CacheEntryBuilder(this).register(strings[17], CheckpointStore.class.getDeclaredMethod("", new Class[]{Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class})).register(strings[15], CheckpointStore.class.getDeclaredMethod("", new Class[0])).register(strings[16], CheckpointStore.class.getDeclaredMethod("", new Class[]{Map.class})).build(sdk.getStorage());
        } catch (NoSuchMethodException e) {

            // On failure the error is logged and bridge keeps its null value, so all bridge
            // logging in this class is skipped.
            Logger.errorForcedThrowable(TAG, strings[13], e);
        }

        setSessionId(sessionId);
    }

    @Override
    public synchronized long getVersion() {
        // Adler32 is fed the checksum of the experiment ids and then the checksum of the keys;
        // swapping that order changes the value. With no snapshot, both sets are empty and the
        // result comes only from their checksums.
        Adler32 hash = new Adler32();
        Set<Long> experimentIds = new HashSet<Long>();
        Set<String> eventNames = new HashSet<String>();
        if (this.snapshot != null) {
            experimentIds = this.snapshot.getExperimentIds();
            eventNames = this.snapshot.getKeys();
        }
        Strings.updateChecksum(hash, Strings.checksum(experimentIds));
        Strings.updateChecksum(hash, Strings.checksum(eventNames));
        return hash.getValue();
    }

    /**
     * These ConfigListener callbacks do nothing in this class.
     */
    @Override
    public void loadFromStore() { }

    @Override
    public void flushStore() { }

    @Override
    public void reportVersion() { }

    /**
     * Commits the settings directly, or, while drafts are active, stores them on the default store.
     */
    public synchronized void trackEvent(final V4Config env, String eventName, String tracker, Update result, Set<Long> exclusions, boolean immediate, final TargetingEnvironment localEnv, final Flags onComplete) {
        // When not pending, the config is handed to commitEvent with false as its immediate flag,
        // and the caller's immediate becomes commitEvent's send flag, so only isStale decides
        // whether the config is reprocessed.
        if(this.isPending() == false) {
            commitEvent(env, eventName, tracker, false, result, exclusions, immediate, localEnv, onComplete);
            return;
        }

        // While a draft is active, the config is saved unprocessed (last flag false, unlike
        // commitEvent) on the default store; it takes effect once flushPending switches back to
        // that store.
        StoredConfig settings = new StoredConfig(this.appId, eventName, tracker, this.sdk.getAppVersion(), DeviceUtils.getSdkVersion(), env, exclusions, DeviceId.get(), false);
        this.defaultStore.setSettings(settings);
        if(onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Reprocesses whatever the active store holds; onComplete is run without a null check, so
     * callers must pass one.
     */
    public synchronized void processResults(final Update result, final Set<Long> exclusions, final boolean immediate, final TargetingEnvironment localEnv, final Flags onComplete) {
        final StoredConfig payload = this.activeStore.getSettings();
        if (payload == null) {
            Logger.debugForced(TAG, strings[5]);
            onComplete.run();
            return;
        }

        final ConfigNode env = payload.getNode();
        // V4Config nodes run the preprocessor chain and then ApplyMetaDataTask, which is given
        // everything applyUpdate takes.
        if (env instanceof V4Config) {
            runUpdate(env, new ApplyMetaDataTask(this, env, result, payload, exclusions, immediate, localEnv, onComplete));
            return;
        }

        // Other node types are parsed straight from configSource. StrictMode disk writes are
        // allowed only for this step, and the finally block restores the previous policy even if
        // parsing throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            Target old = snapshot;
            snapshot = TargetParser.parse(configSource.getConfig(), this.sdk);
            notifyState(old, snapshot, Options.UPDATED);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // After the snapshot is replaced, the preprocessors still run, and RulesCompleteCallback
        // wraps onComplete.
        runUpdate(env, new RulesCompleteCallback(this, onComplete));
    }

    /**
     * Only a strictly older revision is ignored. For example, with the current revision at 5, an
     * incoming revision 5 is merged and revision 4 is dropped.
     */
    private synchronized void applyUpdate(ConfigNode env, Update result, StoredConfig payload, Set<Long> exclusions, boolean immediate, TargetingEnvironment localEnv) {
        StoredConfig current = this.currentPayload();

        // Ignore nodes older than the current settings
        if (current != null && current.getNode().getRevision() > env.getRevision()) {
            return;
        }

        this.mergeResults((V4Config)env, result, payload, exclusions, immediate, localEnv);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Same body as buildUpdate; this one is package-visible and is used by runUpdateFor, while the
     * private one is reached from outside through callBuildUpdate.
     */
    static Flags buildUpdateFor(ConfigNode env, PreprocessorList<Preprocessor> rules, Flags onComplete) {
        return new PreprocessTask(rules, onComplete, env);
    }

    private static Flags buildUpdate(ConfigNode env, PreprocessorList<Preprocessor> rules, Flags onComplete) {
        return new PreprocessTask(rules, onComplete, env);
    }

    private void runUpdateFor(ConfigNode env, Flags onComplete) {
        // A fresh PreprocessorList is wrapped around rules on each call, and the task runs on the
        // calling thread.
        PreprocessorList<Preprocessor> chain = PreprocessorList.of(this.rules);
        buildUpdateFor(env, chain, onComplete).run();
    }

    private void runUpdate(ConfigNode env, Flags onComplete) {
        PreprocessorList<Preprocessor> chain = PreprocessorList.of(this.rules);
        buildUpdate(env, chain, onComplete).run();
    }

    /**
     * Does nothing when storage is disabled or no draft is active.
     */
    void promote() {
        if(!sdk.getStorage().isEnabled()) {
            return;
        }

        if(this.isPending() == false) {
            return;
        }

        // The first call clears the active store, the second falls back to the default store
        this.refreshCount += 1;
        // First call: count 1, draft settings cleared. Second call: count 2, flushPending switches
        // to the default store, so isPending becomes false and any later call returns early with
        // the count still at 2 until recordEvent resets it.
        if(this.refreshCount == 2) {
            this.flushPending();
        } else if (this.refreshCount == 1) {
            this.activeStore.clearStoredSettings();
        }
    }

    /**
     * The store switch happens under the lock; the publisher call and the bridge logging run after
     * it is released.
     */
    public void recordEvent(V4Config config) {
        synchronized (this) {
            this.refreshCount = 0;

            Logger.info(TAG, strings[2]);
            this.activeStore = this.draftStore;

            this.activeStore.clearStoredSettings();
            this.activeStore.refreshIfEnabled();
        }

        // Sent with an empty event name and a null tracker, with the final flag true.
        this.publisher.sendEventAsync(config, "", null, true);

        try {
            // The config is logged as a plain Java value; a JSON conversion failure is logged and
            // reported as PARSE_ERROR and is not rethrown.
            if (this.bridge != null) this.bridge.logEvent(this.bridge.name, this.getVersion(), strings[4], new Object[]{JsonUtils.toJavaValue(config.toJson())});
        } catch (JSONException e) {
            Logger.warningForcedThrowable(TAG, strings[3], e);
            sdk.getEventReporter().report(EventType.PARSE_ERROR, e);
        }
    }

    /**
     * Clears whichever store was active (the draft when pending) before falling back to the
     * default store; payload and node are read under the lock so they belong to the same store
     * state.
     */
    public void flushPending() {
        ConfigNode node;
        StoredConfig payload;

        synchronized (this) {
            this.activeStore.clearStoredSettings();
            this.activeStore = this.defaultStore;
            payload = this.activeStore.getSettings();

            if(payload != null) {
                node = payload.getNode();
            } else {
                node = null;
            }
        }

        // instanceof is false for null, so when this branch runs, node and payload are both
        // non-null.
        if(node instanceof V4Config) {
            this.publisher.sendEventAsync((V4Config) node, payload.getEventName(), payload.getTracker(), true);
        }

        // Logs with a single null argument.
        if (this.bridge != null) this.bridge.logEvent(this.bridge.name, this.getVersion(), strings[7], new Object[]{null});
    }

    /**
     * A null map means dropping the draft and returning to the default config.
     */
    public void updateFromMap(Map<Object, Object> raw) {
        if (raw == null) {
            this.flushPending();
            return;
        }

        V4Config cfg = null;
        try {
            cfg = V4Config.fromJson(JsonUtils.toJsonObject(raw), sdk);
        } catch (JSONException e) {
            Logger.warningForcedThrowable(TAG, strings[8], e);
            sdk.getEventReporter().report(EventType.PARSE_ERROR, e);
        } catch (ConfigException e) {
            Logger.warningForcedThrowable(TAG, strings[8], e);
            sdk.getEventReporter().report(EventType.PARSE_ERROR, e);
        }

        // cfg stays null after any parse failure, so a bad map only reports an error and changes
        // nothing else.
        if (cfg != null) {
            this.recordEvent(cfg);
        }
    }

    /**
     * Builds settings with the last flag true. When forced or stale, the settings go to
     * MetaDataUpdateTask after the preprocessors and are not stored here; otherwise they replace
     * the active settings at once and onComplete runs if it is given.
     */
    synchronized void commitEvent(V4Config env, String eventName, String tracker, boolean immediate, Update result, Set<Long> exclusions, boolean send, final TargetingEnvironment localEnv, final Flags onComplete) {
        StoredConfig current = this.activeStore.getSettings();
        StoredConfig settings = new StoredConfig(this.appId, eventName, tracker, this.sdk.getAppVersion(), DeviceUtils.getSdkVersion(), env, exclusions, DeviceId.get(), true);

        if (immediate || isStale(current, settings)) {
            int newRevision = env.getRevision();
            this.runUpdateFor(env, new MetaDataUpdateTask(this, newRevision, settings, env, result, exclusions, send, localEnv, onComplete));
        } else {
            this.activeStore.setSettings(settings);

            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * Turns each VariableState into its JSON form and then into plain Java collections; the cast
     * assumes toJson yields a JSON object.
     */
    private static Map<String, Map<Object, Object>> toRawMap(Map<String, VariableState> hash) throws JSONException {
        Map<String, Map<Object, Object>> out = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, VariableState> e : hash.entrySet()) {
            out.put(e.getKey(), (Map<Object, Object>) JsonUtils.toJavaValue(e.getValue().toJson()));
        }
        return out;
    }

    /**
     * Reverse of toRawMap. ConfigRecord.parse may return another record type, so a
     * ClassCastException is rethrown as JSONException and callers handle a single exception type.
     */
    private Map<String, VariableState> fromRawMap(Map<String, Map<Object,Object>> hash) throws JSONException {
        Map<String, VariableState> out = new HashMap<String, VariableState>();

        for (Map.Entry<String, Map<Object, Object>> e : hash.entrySet()) {
            try {
                VariableState state = (VariableState) ConfigRecord.parse(JsonUtils.toJsonObject(e.getValue()), sdk);
                out.put(e.getKey(), state);
            } catch (ClassCastException exc) {
                throw new JSONException(exc.getMessage());
            }
        }

        return out;
    }

    /**
     * Parameters follow the same order as the arguments replaceState logs. If any part fails to
     * parse, the exception comes before the assignment, so the old snapshot stays and no
     * notification is sent.
     */
    private synchronized void restoreState(Map<Object, Object> payload, Map<String, Map<Object, Object>> variants, Map<String, Map<Object, Object>> actions, Map<String, Long> skews, Set<Long> contexts, Set<String> tracker, List<Object> prioritized) {
        try {
            Target old = this.snapshot;

            this.snapshot = new Target(
                    StoredConfig.fromJson(JsonUtils.toJsonObject(payload), sdk),
                    this.fromRawMap(variants),
                    this.fromRawMap(actions),
                    skews,
                    contexts,
                    tracker,
                    ListItem.fromJson(JsonUtils.toJsonArray(prioritized))
            );

            notifyState(old, snapshot, Options.RESTORED);
        } catch (JSONException e) {
            // Report parse failures instead of letting them crash the application
            Logger.warningForcedThrowable(TAG, strings[11], e);
            sdk.getEventReporter().report(EventType.PARSE_ERROR, e);
        } catch (ConfigException e) {
            Logger.warningForcedThrowable(TAG, strings[12], e);
            sdk.getEventReporter().report(EventType.PARSE_ERROR, e);
        }
    }

    /**
     * Listeners are notified before logging, so a JSON failure while logging does not undo the new
     * snapshot.
     */
    private synchronized void replaceState(StoredConfig config, Map<String, VariableState> variants, Map<String, VariableState> values, Map<String, Long> skews, Set<Long> contexts, Set<String> tracker, List<ListItem> experiments) {
        Target old = this.snapshot;

        this.snapshot = new Target(config, variants, values, skews, contexts, tracker, experiments);

        notifyState(old, snapshot, Options.UPDATED);

        try {
            if (this.bridge != null) this.bridge.logEvent(this.bridge.name, this.getVersion(), strings[10], new Object[]{JsonUtils.toJavaValue(config.toJson()), toRawMap(variants), toRawMap(values), skews, contexts, tracker, JsonUtils.toJavaList(ListItem.toJson(experiments))});
        } catch (JSONException e) {
            Logger.warningForcedThrowable(TAG, strings[9], e);
            sdk.getEventReporter().report(EventType.PARSE_ERROR, e);
        }
    }

    private synchronized void mergeResults(V4Config config, Update eventResult, StoredConfig payload, Set<Long> exclusions, boolean force, TargetingEnvironment localEnv) {
        // The item list is copied so the entries appended below do not modify the incoming Update.
        List<UpdateEntry> experiments = new ArrayList<UpdateEntry>(eventResult.getItems());
        Map<Long, UpdateEntry> state = eventResult.getEntries();
        // The provider is updated with the config's events before its attributes are read into the
        // composed environment.
        this.provider.update(config.getEvents(), localEnv);
        // Conditions below are evaluated against the local environment plus provider attributes,
        // the clock's current time and the config revision.
        TargetingEnvironment composed = localEnv
                .withAttributes(this.provider.getAttributes())
                .withTime(this.clock.now())
                .withRevision(config.getRevision());

        Map<String, VariableState> variants = new HashMap<String, VariableState>();
        Map<String, VariableState> metrics = new HashMap<String, VariableState>();
        Map<String, Long> eventCounts = new HashMap<String, Long>();
        Map<Long, UpdateEntry> buckets = new HashMap<Long, UpdateEntry>();
        Set<Long> contexts = new HashSet<Long>();
        Set<String> tracker = new HashSet<String>();
        List<ListItem> experiments2 = new ArrayList<ListItem>();

        SettingsBuilder lifecycle = SettingsBuilder.create();
        // Stale when any global targeting rule fails; a null rule list counts as matching.
        boolean stale = !allMatch(config.getTargetingRules(), composed);

        // The entry filter fills metrics, eventCounts and experiments2 only when there are no
        // exclusions or when forced.
        if (exclusions.isEmpty() || force) {
            applyEntryFilter(config, metrics, eventCounts, experiments2, composed, sdk);
        }

        // The collected keys go to replaceState in its key position and are logged verbosely at
        // the end.
        Set<String> current = collectTargetKeys(config, exclusions, composed);
        applyVisitors(config, state, buckets, variants, contexts, eventCounts, experiments2, lifecycle, exclusions, composed, this.appKey, this.sessionId, sdk);

        for (ActionSpec t : config.getActions()) {
            // An action is added if any of its any-conditions holds, or if all its all-conditions
            // hold and the config is not stale. For example, an action whose two lists are both
            // empty is added only when stale is false.
            if (anyMatch(t.getAnyConditions(), composed) || (allMatch(t.getAllConditions(), composed) && !stale)) {
                experiments2.add(t.getTarget());
            }
        }

        for(Map.Entry<Long, UpdateEntry> it : state.entrySet()) {
            // Keep entries that were not assigned to a bucket
            if(!buckets.containsKey(it.getKey())) {
                experiments.add(it.getValue());
            }
        }

        // lifecycle was filled by the gated event listener during applyVisitors.
        this.tracker.track(lifecycle.build());
        this.replaceState(payload, variants, metrics, eventCounts, contexts, current, experiments2);
        // The new Update holds the bucketed entries and the leftover items, with -1L as its third
        // argument.
        Update inits = new Update(buckets, experiments, -1L);
        this.sendResults(inits);
        Logger.verboseForced(TAG, strings[0] + current);
        Logger.infoForced(TAG, strings[1]);
    }

    /**
     * Empty list gives false; a null evaluation counts as a miss.
     */
    private static boolean anyMatch(List<Condition> filters, TargetingEnvironment context) {
        for(Condition cond : filters) {
            Boolean value = cond.evaluate(context);
            if (value != null && value) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null or empty list gives true; a null evaluation fails the whole check.
     */
    private static boolean allMatch(List<Condition> filters, TargetingEnvironment context) {
        if(filters == null) {
            return true;
        }

        for(Condition cond : filters) {
            Boolean value = cond.evaluate(context);
            if (value == null || !value) {
                return false;
            }
        }

        return true;
    }

    /**
     * The same reject and selector instances are both registered on the chain and handed to the
     * collector, so during the single accept pass the collector reads the state they build.
     */
    private static Set<String> collectTargetKeys(V4Config config, Set<Long> exclusions, TargetingEnvironment context) {
        final ScreenNameCollector targetsVisitor = new ScreenNameCollector();

        final IdSetFilter reject = new IdSetFilter(exclusions);
        ScreenNameCollector.setReject(targetsVisitor, reject);

        final EnvironmentSelector selector = new EnvironmentSelector(context);
        ScreenNameCollector.setSelector(targetsVisitor, selector);

        final ChainedVisitor chain = new ChainedVisitor(targetsVisitor);
        chain.add(reject);
        chain.add(selector);

        config.accept(chain);

        return ScreenNameCollector.getNames(targetsVisitor);
    }

    /**
     * Builds a visitor graph. appVisitor wraps the sampler paired with the actions and behavior
     * visitors, and the helpers are attached to it. The static setters then cross-link shared
     * instances, and the transitions visitor links back to appVisitor. All links must be set
     * before accept runs.
     */
    private static void applyVisitors(V4Config config, Map<Long, UpdateEntry> state, Map<Long, UpdateEntry> buckets, Map<String, VariableState> variants, Set<Long> contexts, Map<String, Long> eventCounts, List<ListItem> experiments2, SettingsBuilder lifecycle, Set<Long> exclusions, TargetingEnvironment context, String appKey, String sessionId, SdkContext sdk) {
        final ActionsVisitor actionsVisitor = new ActionsVisitor(state, buckets, contexts, variants, eventCounts, experiments2, sdk);

        final SamplerVisitor samplerVisitor = new SamplerVisitor();
        final GatedEventListener behaviorVisitor = new GatedEventListener(lifecycle);
        final PairVisitor ab = new PairVisitor(actionsVisitor, behaviorVisitor);
        final PairVisitor abaction = new PairVisitor(samplerVisitor, ab);

        final EnvironmentSelector selector = new EnvironmentSelector(context);
        final TransitionsVisitor transitionsVisitor = new TransitionsVisitor();
        final TargetsFilter targets = new TargetsFilter();
        final IdSetFilter reject = new IdSetFilter(exclusions);
        final PassthroughVariantMapper variantMapper = new PassthroughVariantMapper();

        final AppVisitor appVisitor = new AppVisitor(appKey, sessionId, abaction);
        appVisitor.add(selector);
        appVisitor.add(reject);
        appVisitor.add(transitionsVisitor);
        appVisitor.add(targets);
        appVisitor.add(variantMapper);

        TargetsFilter.setTransitions(targets, transitionsVisitor);
        TargetsFilter.setSelector(targets, selector);
        TargetsFilter.setReject(targets, reject);
        TransitionsVisitor.setBuckets(transitionsVisitor, appVisitor);
        SamplerVisitor.setSelector(samplerVisitor, selector);
        SamplerVisitor.setReject(samplerVisitor, reject);
        SamplerVisitor.setTargets(samplerVisitor, targets);
        GatedEventListener.setCondition(behaviorVisitor, targets);
        ActionsVisitor.setVariantMapper(actionsVisitor, variantMapper);
        ActionsVisitor.setTargets(actionsVisitor, targets);

        config.accept(appVisitor);
    }

    /**
     * Like applyVisitors on a smaller scale: the entry filter shares the selector and condition
     * mapper that PermissiveVisitor runs in the same pass.
     */
    private static void applyEntryFilter(V4Config config, Map<String, VariableState> variants, Map<String, Long> eventCounts, List<ListItem> experiments2, TargetingEnvironment context, SdkContext sdk) {
        final EntryFilter load = new EntryFilter(variants, eventCounts, experiments2, sdk);
        final PassthroughConditionSpecMapper conditionMapper = new PassthroughConditionSpecMapper();
        EntryFilter.setTracker(load, conditionMapper);

        final EnvironmentSelector selector = new EnvironmentSelector(context);
        EntryFilter.setPolicy(load, selector);

        config.accept(new PermissiveVisitor(load).add(selector).add(conditionMapper));
    }

    /**
     * Reasons to reprocess, checked in order: no stored settings, a newer revision, a non-V4Config
     * stored node, a different event name, or a different tracker. For example, revision 3 with
     * the same event and tracker returns false, while revision 3 with a different event name
     * returns true.
     */
    private static boolean isStale(StoredConfig current, StoredConfig latest) {
        if (current == null) {
            return true;
        }

        if (latest.getNode().getRevision() > current.getNode().getRevision()) {
            return true;
        }

        if (!(current.getNode() instanceof V4Config)) {
            return true;
        }

        if (!latest.getEventName().equals(current.getEventName())) {
            return true;
        }

        if (!latest.getTracker().equals(current.getTracker())) {
            return true;
        }

        return false;
    }

    public synchronized void addObserver(StateListener observer) {
        this.observers.add(observer);
    }

    /**
     * Results are delivered on the shared pool; the bridge entry carries no arguments.
     */
    private synchronized void sendResults(final Update result) {
        ExecutorHolder.threadPool.execute(new ResultsUpdateTask(this, result));
        if (this.bridge != null) this.bridge.logEvent(this.bridge.name, this.getVersion(), strings[6], new Object[]{});
    }

    private synchronized void notifyListeners() {
        ExecutorHolder.threadPool.execute(new StateChangeNotifier(new ResetDispatch(this)));
    }

    /**
     * Listeners run on a pool thread and receive the previous snapshot, the new one and the kind
     * of change.
     */
    private synchronized void notifyState(Target old, Target cmp, Options type) {
        ExecutorHolder.threadPool.execute(new ExperimentChangeNotifier(new TransitionDispatch(this, old, cmp, type)));
    }

    /**
     * Reference comparison: true only while activeStore is not the default store object.
     */
    final synchronized boolean isPending() {
        return (activeStore != defaultStore);
    }

    public synchronized StoredConfig currentPayload() {
        return this.activeStore.getSettings();
    }

    /**
     * Returns an empty set when no snapshot exists yet.
     */
    public synchronized Set<Long> getExperimentIds() {
        if (this.snapshot != null) {
            return this.snapshot.getExperimentIds();
        }

        return Collections.emptySet();
    }

    public synchronized Target getSnapshot() {
        return this.snapshot;
    }

    /**
     * Static entry points that let package classes such as the update tasks reach this class's
     * private methods.
     */
    static void callApplyUpdate(CheckpointStore store, ConfigNode env, Update result, StoredConfig payload, Set exclusions, boolean immediate, TargetingEnvironment localEnv) {
        store.applyUpdate(env, result, payload, exclusions, immediate, localEnv);
    }

    static Flags callBuildUpdate(ConfigNode env, PreprocessorList rules, Flags onComplete) {
        return buildUpdate(env, rules, onComplete);
    }

    static void callMergeResults(CheckpointStore store, V4Config config, Update result, StoredConfig payload, Set exclusions, boolean force, TargetingEnvironment localEnv) {
        store.mergeResults(config, result, payload, exclusions, force, localEnv);
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        // Interning makes equal constants share one pooled instance.
        return new String(chars).intern();
    }

    static {
        // String constants
        strings = new String[] {
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt("")
        };
    }
}
