/*
 * Keeps one user's experiment state and routes everything that changes it. Attribute values are
 * merged into a property store, and the checkpoint store reprocesses experiments from that data,
 * the set of enrolled ids and a targeting snapshot. The results come back through handler objects
 * into handleStateUpdate and applyConfigUpdate. Events, metrics and enrollments are queued on the
 * event tracker, and the reporter uploads them. Most methods lock on the instance and return early
 * once shutdown is set. Enrollment, run and processed callbacks are posted to the main thread
 * after the lock is released, using a listener reference read while the lock was held.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single instance lock guards the mutable state. Callbacks that run user code are delivered
 * outside it, so a listener that calls back into this object cannot block a thread that already
 * holds the lock.
 */
public class ExperimentManager {

    /**
     * Assigned in the static block after the string table, and used as the tag for every log call
     * in the class.
     */
    static final String logTag;
    /**
     * Messages and map keys are looked up by a fixed index into this table, so changing the order
     * of the entries changes every lookup.
     */
    private static final String[] strings;

    static {
        // Entries keep their positions, so index i of the decoded table comes from index i of this
        // array.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        // The field is assigned only after the loop, so readers never see a partly filled table.
        strings = decoded;
        logTag = ExperimentManager.class.getSimpleName();
    }

    /**
     * Restores an entry of the string table by xor-ing each character with a rotating mask.
     */
    private static String decode(String value) {
        // toCharArray returns a new array, so the argument string is left as it was.
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int mask;
            // The mask depends only on the position modulo five and repeats every five characters.
            // For example, position 6 gives 6 % 5 = 1, which selects case 1.
            switch (position % 5) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 58;
                    break;
            }
            // Xor is its own inverse, so applying the same masks twice gives back the input
            // characters.
            chars[position] = (char) (chars[position] ^ mask);
        }
        // Interning returns the canonical instance, so equal entries in the table share one
        // object.
        return new String(chars).intern();
    }

    /**
     * Fixed at construction and never reassigned here.
     */
    final boolean trackingEnabled;
    /**
     * Must be true, together with both reflective methods being found, before notifyExternalSdk
     * calls the other SDK.
     */
    private final boolean reportToSdk;
    /**
     * Attached to this manager in the constructor. It schedules uploads, requests updates and
     * performs the upload in sendPendingRequests.
     */
    final Reporter reporter;
    /**
     * Volatile so the early checks made outside the lock see the flag. Only shutdown() sets it,
     * and nothing shown clears it.
     */
    volatile boolean shutdown = false;
    List<VoidAction> runListeners = new CopyOnWriteArrayList<VoidAction>();
    /**
     * Copy-on-write, so adding or removing listeners while a copy is being iterated is allowed.
     * notifyExperimentsProcessed still takes its own copy under the lock.
     */
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    /**
     * Iterated without the lock by notifyParticipation and notifyTrackerEvent. The copy-on-write
     * list keeps that iteration valid while listeners are added.
     */
    private List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private final String environmentName;
    private SdkContext sdkConfig;
    /**
     * Ids already handled in the current processing cycle. A false result from add stops a second
     * enrollment of the same id, and applyConfigUpdate clears the set when a new configuration is
     * applied.
     */
    private final Set<Long> processingIds = new HashSet<Long>();
    /**
     * Restored from stored settings and changed by addEnrolledId, removeEnrolledId and
     * clearEnrolled, then saved by pushState. It is passed into every checkpoint store call.
     * getEnrolledIds reads the checkpoint store's ids instead of this set.
     */
    private final Set<Long> enrolledIds;
    /**
     * Passed through unchanged to every checkpoint store call.
     */
    private boolean bypassCache;
    /**
     * Taken from the SDK context. It supplies the session id and the current time that
     * pushSessionState stores.
     */
    private final SchedulerFactory timeSource;
    private final ConfigManager configManager;
    final EventTracker eventTracker;
    private final SyncManager metricsStore;
    private final TagSetStore tagStore;
    private final ExposureLimiter exposureLimiter;
    /**
     * The central collaborator. It processes results, records events, holds the current payload
     * and snapshot, and reports its own set of experiment ids.
     */
    private final CheckpointStore experimentStore;
    private final PropertyList customAttributes;
    /**
     * mergeValues returns whether anything changed, and several callers use that result to decide
     * whether to reprocess or queue ids.
     */
    private final PropertyStore variableStore;
    private final FlagStore flagStore;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    EventBatcher eventBatcher;
    private String customerUserId;
    // SDK integration
    private Method trackExperimentMethod = null;
    private Method setUserListMethod = null;
    private DeviceIdProvider deviceIdProvider;
    /**
     * Null means stale. The getters rebuild the maps on demand, and every enrollment change or
     * processed notification sets both back to null.
     */
    private Map<String, ApptimizeTestInfo> testInfoCache = null;
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> instantUpdateCache = null;
    /**
     * Runs event submissions off the calling thread.
     */
    private final AsyncTaskRunner taskRunner;
    /**
     * Its values are merged into the SERVER scope in applyConfigUpdate and handed to each
     * targeting snapshot.
     */
    private final ValueProvider configStore;
    private final Context context;
    /**
     * Receives pending count changes when they are not counted locally.
     */
    private EventLogger remoteCounter;
    /**
     * Sum of the pending count changes counted locally.
     */
    private int pendingCount = 0;
    private Apptimize.OnExperimentRunListener experimentRunListener;

    public ExperimentManager(ConfigManager configManager,
                             EventTracker eventTracker,
                             PropertyList customAttribute,
                             SyncManager metricsStore,
                             PropertyStore variables,
                             FlagStore flags,
                             TagSetStore tags,
                             ExposureLimiter exposureLimiter,
                             Apptimize.OnExperimentRunListener experimentRunListener,
                             Apptimize.OnTestRunListener testRunListener,
                             Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                             List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners,
                             ValueProvider data,
                             String appKey,
                             String environmentName,
                             String userId,
                             Map<String, Object> userAttributes,
                             Map<String, Object> previousAttributes,
                             ConfigSupplier configNodes,
                             ConfigSupplier eventCache,
                             UpdateSource updateStream,
                             Reporter reporter,
                             Context context,
                             SdkContext sdkConfig,
                             DeviceIdProvider deviceIdProvider,
                             boolean trackingEnabled,
                             boolean reportToSdk,
                             boolean bypassCache) {
        // sdkConfig is dereferenced first, so it must be non-null before any other field is set.
        this.timeSource = sdkConfig.getTimeSource();
        this.configManager = configManager;
        this.eventTracker = eventTracker;
        this.customAttributes = customAttribute;
        this.metricsStore = metricsStore;
        this.variableStore = variables;
        this.flagStore = flags;
        this.tagStore = tags;
        this.exposureLimiter = exposureLimiter;
        this.configStore = data;
        this.environmentName = environmentName;
        this.customerUserId = userId;
        this.reporter = reporter;
        this.context = context;
        this.sdkConfig = sdkConfig;
        this.experimentRunListener = experimentRunListener;
        // A null list is accepted and leaves the listener list empty.
        if (onExperimentsProcessedListeners != null) {
            this.processedListeners.addAll(onExperimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.trackingEnabled = trackingEnabled;
        this.deviceIdProvider = deviceIdProvider;
        this.reportToSdk = reportToSdk;
        this.bypassCache = bypassCache;

        // Event submissions from sendEventAsync run on the shared executor held by ExecutorHolder.
        this.taskRunner = new AsyncTaskRunner(ExecutorHolder.executor);

        // The hooks are resolved before the batcher starts, so an enrollment tracked later can
        // already reach the other SDK.
        loadReflectiveHooks();

        // The batcher receives this manager and is started at once, because trackEnrollment
        // enqueues entries on it.
        eventBatcher = new EventBatcher(this);
        eventBatcher.start();

        // Registers a method of this class under a table key, reached by reflection. If the lookup
        // throws NoSuchMethodException, the warning is logged, remoteCounter stays null and
        // construction continues.
        try {
            remoteCounter = new CacheEntryBuilder(this)
                    .register(strings[11], ExperimentManager.class.getDeclaredMethod("", Integer.class))
                    .setSource(sdkConfig.getStorage());
        } catch (NoSuchMethodException exception) {
            Logger.warningThrowable(logTag, strings[9], exception);
        }

        // Changes to the tag sets notify a listener bound to this manager.
        this.tagStore.addListener(new ReconfigListener(this));

        // These preprocessors are handed to the checkpoint store in this order: device record, tag
        // record, then the update stream.
        List<Preprocessor> invariants = new ArrayList<Preprocessor>();

        invariants.add(new DeviceRecord(deviceIdProvider));
        invariants.add(tags.getRecord());
        invariants.add(updateStream);

        this.experimentStore = new CheckpointStore(configManager, configNodes,
                eventCache, invariants, this, deviceIdProvider, flags, environmentName,
                userId, appKey, sdkConfig, tags.getStore());

        // Attached only after the checkpoint store exists, since the reporter works with this
        // manager's state.
        reporter.attach(this);
        // Session changes from the checkpoint store are forwarded back through an observer bound
        // to this manager.
        this.experimentStore.addObserver(new SessionForwarder(this));

        // restore the enrolled ids from the stored settings
        StoredConfig settings = configManager.getSettings();

        // With no stored settings, the enrolled set starts empty instead of failing.
        if (settings != null) {
            this.enrolledIds = new HashSet<Long>(settings.getEnrolledIds());
            Logger.debug(logTag, strings[10] + this.enrolledIds.toString());
        } else {
            this.enrolledIds = new HashSet<Long>();
        }
        // The first refresh runs last because it needs enrolledIds and experimentStore. The
        // constructor's userAttributes go to the USER scope and previousAttributes to the CUSTOMER
        // scope.
        refreshExperiments(userAttributes, previousAttributes);
    }

    /**
     * A null target means nothing to notify. Otherwise each variant for the target's experiment
     * ids gets an unenrollment notice with the customer-user-id reason.
     */
    private void unenrollAllTests(Target experiment) {
        if (experiment == null) return;

        for (Variant enrollment : experiment.getExperimentsById(experiment.getExperimentIds())) {
            notifyUnenrolled(enrollment, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * Target.reconcile compares the two states and reports the differences to a StateNotifier
     * bound to this manager. A null old state is passed by setCustomerUserId.
     */
    void notifyStateChange(final Target oldState, final Target newState) {
        Target.reconcile(oldState, newState, new StateNotifier(this));
    }

    /**
     * Passes a NoOpTask as the third argument, and ProcessResultHandler receives it in place of a
     * collector.
     */
    private synchronized void refreshExperiments(Map<String, Object> personalizationData,
                                                 Map<String, Object> customerAttributes) {
        refreshExperiments(personalizationData, customerAttributes, new NoOpTask(this));
    }

    /**
     * Uses the current metrics snapshot, the enrolled set and a fresh targeting snapshot, and
     * passes null as the last argument.
     */
    synchronized void sendEvent(V4Config variant, String metricName, String eventType,
                                boolean preventListenerCallback) {
        if (shutdown) {
            return;
        }

        this.experimentStore.commitEvent(variant, metricName, eventType, preventListenerCallback,
                metricsStore.getSnapshot(),
                enrolledIds, bypassCache, buildSnapshot(), null);
    }

    /**
     * Returns at once. The MetaDataLoadTask carries every argument and runs on the task runner's
     * executor.
     */
    void sendEventAsync(final V4Config variant, final String metricName, final String eventType,
                        final boolean preventListenerCallback) {
        taskRunner.submit(new MetaDataLoadTask(this,
                variant,
                metricName,
                eventType,
                preventListenerCallback));
    }

    /**
     * Same inputs as the commit path above, but the caller's segment argument goes to trackEvent
     * in place of null.
     */
    public synchronized void sendEvent(V4Config variant, String metricName, String eventType,
                                       Flags segment) {
        if (shutdown) {
            return;
        }

        this.experimentStore.trackEvent(variant, metricName, eventType, metricsStore.getSnapshot(),
                enrolledIds, bypassCache, buildSnapshot(), segment);
    }

    public synchronized void submitEvent(V4Config variant) {
        if (shutdown) {
            return;
        }

        this.experimentStore.recordEvent(variant);
    }

    public synchronized void flushEvents() {
        if (shutdown) {
            return;
        }

        this.experimentStore.flushPending();
    }

    /**
     * Both merges always run, because the non-short-circuit | evaluates both sides. If the USER
     * merge reports a change, the CUSTOMER values are still merged. The one metrics snapshot read
     * here goes both to processResults and to the handler, so both work from the same update.
     */
    private synchronized void refreshExperiments(
        final Map<String, Object> personalizationData,
        final Map<String, Object> customerAttributes,
        final Flags segment) {
        final boolean hasChanges = variableStore.mergeValues(AttributeScope.USER, personalizationData)
                | variableStore.mergeValues(AttributeScope.CUSTOMER, customerAttributes);
        final Update update = metricsStore.getSnapshot();

        this.experimentStore.processResults(update, enrolledIds, bypassCache, buildSnapshot(),
                new ProcessResultHandler(this, hasChanges, update, segment));
    }

    /**
     * Called once results are processed. It refreshes the exposure limiter from the new target,
     * optionally queues enrollment records for every enrolled id, and decides whether to ask for a
     * newer update.
     */
    synchronized void handleStateUpdate(boolean clearEnrolled, Update update) {
        Logger.info(logTag, strings[7]);

        Target newTarget = getCurrentState();

        if (newTarget != null) {
            this.exposureLimiter.update(newTarget);
        }

        // Records are built in the iteration order of getEnrolledIds and passed with that same id
        // set.
        if (clearEnrolled) {
            List<EntryRecord> records = new LinkedList<EntryRecord>();

            for (Long id : getEnrolledIds()) {
                records.add(buildEnrollmentRecord(id));
            }

            eventTracker.queueIds(getEnrolledIds(), records);
        }

        // ask for an update when the new version is ahead or the tracker is backlogged
        if (update.getTimestamp() > metricsStore.getLastVersion() || this.eventTracker.hasPending()) {
            // For example, a timestamp of 12 against a last version of 10 requests an update. So
            // does any backlog in the tracker, even when the timestamp is not ahead.
            reporter.requestUpdate();
        }
    }

    /**
     * Applies a new configuration. It resets the per-cycle id set, queues enrollment records,
     * updates the limiter, posts a metrics task and merges server values, then schedules an
     * upload, background work and the processed callbacks, in that order.
     */
    synchronized void applyConfigUpdate(boolean newSession, Update update) {
        // Clearing this set lets enrollByName and enrollById handle each id again in the new
        // cycle.
        processingIds.clear();
        List<EntryRecord> records = new LinkedList<EntryRecord>();

        for (Long id : getEnrolledIds()) {
            records.add(buildEnrollmentRecord(id));
        }

        // A new session queues the batch with version -1. Otherwise the batch carries the
        // payload's revision, or 0 when there is no payload.
        if (newSession) {
            eventTracker.queueBatch(-1, getEnrolledIds(), records);
        } else {
            int eventVersion = getState() != null ? getState().getNode().getRevision() : 0;
            eventTracker.queueBatch(eventVersion, getEnrolledIds(), records);
        }

        if (getCurrentState() != null) this.exposureLimiter.update(getCurrentState());
        TaskScheduler.post(new MetricsUpdateTask(this.metricsStore, update));
        Map<String, Object> serverValues;

        // If reading server values throws a RuntimeException, an empty map is merged instead, and
        // the update continues.
        try {
            serverValues = configStore.getValues();
        } catch (RuntimeException err) {
            Logger.errorThrowable(logTag, strings[25], err);
            serverValues = new HashMap<String, Object>();
        }
        // Ids are queued a second time only when the SERVER scope actually changed.
        if (variableStore.mergeValues(AttributeScope.SERVER, serverValues)) {
            eventTracker.queueIds(getEnrolledIds(), records);
        }

        reporter.scheduleUpload();

        scheduleBackgroundWork();

        // Runs last, so listeners see the state after the upload and background work were
        // scheduled.
        notifyExperimentsProcessed();
    }

    final synchronized void scheduleBackgroundWork() {
        // The DeferredStartTask runs on the shared thread pool, not on the calling thread.
        ExecutorHolder.threadPool.submit(new DeferredStartTask(this));
    }

    final void notifyExperimentsProcessed() {
        final List<Apptimize.OnExperimentsProcessedListener> listeners;

        // The caches are cleared and the listeners copied under the lock. The copy fixes which
        // listeners get this notice even if the list changes before the posted runnable runs.
        synchronized (this) {
            Logger.verbose(logTag, strings[8]);
            testInfoCache = null;
            instantUpdateCache = null;
            listeners = new LinkedList<Apptimize.OnExperimentsProcessedListener>(this.processedListeners);
        }
        DeviceUtils.postToMainThread(new ExperimentsProcessedNotifier(this, listeners));
    }

    /**
     * The listener is read under the lock. Test info is built only when a listener is set, and the
     * callback is posted to the main thread.
     */
    void notifyUnenrolled(Variant enrollment, final Apptimize.UnenrollmentReason reason) {
        final Apptimize.OnTestEnrollmentChangedListener enrollmentListener;

        synchronized (this) {
            Logger.verbose(logTag, strings[14]);
            testInfoCache = null;
            instantUpdateCache = null;
            enrollmentListener = this.enrollmentListener;
        }

        if (enrollmentListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(enrollment);

            DeviceUtils.postToMainThread(
                    new UnenrollmentNotifier(this, enrollmentListener, testInfo, reason)
            );
        }
    }

    /**
     * Same pattern as notifyUnenrolled: the caches are cleared, and the callback is posted only if
     * a listener is set.
     */
    void notifyEnrolled(Variant enrollment) {
        final Apptimize.OnTestEnrollmentChangedListener enrollmentListener;

        synchronized (this) {
            Logger.verbose(logTag, strings[23]);
            testInfoCache = null;
            instantUpdateCache = null;
            enrollmentListener = this.enrollmentListener;
        }

        if (enrollmentListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(enrollment);

            DeviceUtils.postToMainThread(
                    new TestEnrollmentNotifier(this, enrollmentListener, testInfo)
            );
        }
    }

    /**
     * Creates a record reflecting the current user state.
     *
     * @return A record of the current experimentation state.
     */
    final synchronized TargetingEnvironment buildSnapshot() {
        // The revision defaults to 0 when the checkpoint store has no payload.
        int revision = 0;
        if (getState() != null){
            revision = getState().getNode().getRevision();
        }
        // The device id is read on every call, so each snapshot carries whatever the provider
        // returns at that moment.
        return new TargetingEnvironment(
                this.configStore,
                this.getAttributes(),
                this.getDataMap(),
                this.getFlagValues(),
                this.getCustomAttributes(),
                this.getTagSets(),
                deviceIdProvider.getDeviceId(),
                revision);
    }

    /**
     * Adding an id that is already present leaves the set unchanged, but the refresh and save
     * still run. The refresh merges empty maps and reprocesses with the new enrolled set, then
     * pushState saves the set.
     */
    public synchronized void addEnrolledId(Long treatmentPlanId) {
        if(shutdown){
            return;
        }

        this.enrolledIds.add(treatmentPlanId);
        refreshExperiments(Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap());

        pushState();
    }

    /**
     * Removing an absent id still reprocesses and saves the settings.
     */
    public synchronized void removeEnrolledId(Long treatmentPlanId) {
        if(shutdown){
            return;
        }

        this.enrolledIds.remove(treatmentPlanId);
        refreshExperiments(Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap());

        pushState();
    }

    public synchronized void clearEnrolled() {
        if(shutdown){
            return;
        }

        // Clears the set, then reprocesses and saves it in the same way as the single-id methods.
        this.enrolledIds.clear();
        refreshExperiments(Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap());

        pushState();
    }

    public synchronized void addRunListener(VoidAction listener) {
        this.runListeners.add(listener);
    }

    public synchronized void addEventListener(EventListener listener) {
        this.eventListeners.add(listener);
    }

    /**
     * Stores the current enrolled ids in the saved settings.
     */
    public synchronized void pushState() {
        if (this.shutdown) {
            return;
        }

        // Settings are only replaced, never created here. With none stored, the call logs and
        // saves nothing.
        StoredConfig settings = configManager.getSettings();

        if (settings == null) {
            Logger.info(logTag, strings[69]);
            return;
        }

        // withEnrolledIds returns the settings object that is written back through the config
        // manager.
        settings = settings.withEnrolledIds(this.enrolledIds);
        configManager.setSettings(settings);
    }

    public synchronized void pushSessionState() {
        if (this.shutdown) {
            return;
        }

        StoredConfig settings = configManager.getSettings();

        if (settings == null) {
            Logger.info(logTag, strings[63]);
            return;
        }

        // The session id and current time both come from the time source taken from the SDK
        // context.
        settings = settings.withSession(this.timeSource.getSessionId(), this.timeSource.now());
        configManager.setSettings(settings);
    }

    public synchronized Long getCurrentStateId() {
        StoredConfig settings = this.configManager.getSettings();

        // Null when no settings are stored.
        return (settings != null) ? settings.getId() : null;
    }

    /**
     * Outside the main process, the delta is forwarded to remoteCounter under a table key, if one
     * exists. In the main process it is summed. For example, +2, then -1, then -1 brings the sum
     * to 0 and triggers promote under the lock.
     */
    void onPendingCountChanged(Integer delta) {
        Logger.verbose(logTag, strings[60] + delta);

        if (!DeviceUtils.isMainProcess(this.context)) {
            if (this.remoteCounter != null) this.remoteCounter.log(strings[61], delta);
        } else {
            this.pendingCount += delta;
            Logger.verbose(logTag, strings[59] + this.pendingCount);

            if (this.pendingCount == 0) {
                synchronized (this) {
                    this.experimentStore.promote();
                }
            }
        }
    }

    public void registerListener(ListenerRegistry registry) {
        // The registry calls back through a PendingCountListener bound to this manager.
        registry.register(new PendingCountListener(this));
    }

    public void removeTrackedItems(List<ClientContext> states) {
        if (this.shutdown) {
            return;
        }

        // Hands the records straight to the tracker. The only guard is the shutdown check.
        this.eventTracker.onRecords(states);
    }

    public void addTrackedItems(List<ClientContext> states) {
        if (this.shutdown) {
            return;
        }

        this.eventTracker.queueRecords(states);
    }

    /**
     * Gets the variable identified by the specified key.
     *
     * @param key The key to the variable to get.
     * @return The variable identified by the key.
     */
    public VariableState findVariable(String key) {
        if (shutdown) {
            return null;
        }

        Long treatmentPlanId = null;

        try {
            synchronized (this) {
                Target currentState = getCurrentState();

                if (currentState != null) {
                    treatmentPlanId = currentState.getVersionsByKey().get(key);

                    VariableState decision = currentState.getExperimentsByName().get(key);

                    if (decision != null) {
                        return decision;
                    }

                    VariableState finalValue = currentState.getVariantsByName().get(key);

                    if (finalValue != null) {
                        if (finalValue instanceof TestRequest) {
                            Logger.warningForced(logTag, strings[79] + ConfigRecord.formatKey(key) + strings[78]);
                        } else {
                            Logger.warningForced(logTag, strings[76] + ConfigRecord.formatKey(key) + strings[77]);
                        }
                    }

                    return finalValue;
                }

                return null;
            }
        } finally {
            if (treatmentPlanId != null) {
                notifyParticipation(treatmentPlanId);
            }
        }
    }

    private void notifyParticipation(long treatmentPlanId) {
        // Listeners run on the calling thread. The participation callbacks from findVariable and
        // enrollById run after the lock is released.
        for (EventListener listener : eventListeners) {
            listener.onParticipation(treatmentPlanId);
        }
    }

    private void notifyTrackerEvent(String name, EventSource eventSource, Map<String, Object> segment) {
        for (EventListener listener : eventListeners) {
            listener.onEvent(name, eventSource, segment);
        }
    }

    /**
     * Reads the listeners and builds test info under the lock. For a new exposure, it also
     * notifies the other SDK and enqueues two batch entries, one created with false and one with
     * true. The console line and the main-thread callbacks follow after the lock is released.
     * There is no current state, or the config is not V4Config, then nothing is reported.
     */
    private void trackEnrollment(Long targetId, boolean isNewExposure) {
        Variant enrollment;
        final ApptimizeTestInfo testInfo;
        Apptimize.OnExperimentRunListener experimentRunListener;
        Apptimize.OnTestRunListener testRunListener;

        synchronized (this) {
            Target currentState = getCurrentState();

            if (currentState == null) {
                return;
            }

            experimentRunListener = this.experimentRunListener;
            testRunListener = this.testRunListener;
            ConfigNode state = currentState.getConfig().getNode();

            if (state instanceof V4Config) {
                enrollment = ((V4Config) state).findVariant(targetId);

                if (enrollment != null) {
                    testInfo = buildTestInfo(enrollment);

                    if (isNewExposure) {
                        notifyExternalSdk(enrollment);
                        Set<EntryRecord> entries = new HashSet<EntryRecord>();
                        entries.add(EventBatcher.createEntry(testInfo, Boolean.valueOf(false)));
                        entries.add(EventBatcher.createEntry(testInfo, Boolean.valueOf(true)));
                        this.eventBatcher.enqueue(entries);
                    }
                } else {
                    testInfo = null;
                }
            } else {
                enrollment = null;
                testInfo = null;
            }
        }

        // The console line and the experiment-run callback need a variant. The test-run callback
        // below needs test info and a listener.
        if (enrollment != null) {
            ConsoleLog.print(strings[73] + isNewExposure + strings[72] + (experimentRunListener != null ? strings[70] : strings[71]) + " " + enrollment.getTestId() + "" +
                                     enrollment.getTestName() + "" + enrollment.getVariantName());
            if (experimentRunListener != null) {
                DeviceUtils.postToMainThread(new ExperimentRunNotifier(this, experimentRunListener,
                        enrollment, isNewExposure));
            }
        }

        if (testInfo != null && testRunListener != null) {
            DeviceUtils.postToMainThread(new TestRunNotifier(this, testRunListener, testInfo, isNewExposure));
        }
    }

    /**
     * Records participation in the test mapped to the given variable key.
     *
     * @param key The variable key of the test.
     */
    public synchronized void enrollByName(String key) {
        if (shutdown) {
            return;
        }

        Logger.verbose(logTag, strings[74]);
        testInfoCache = null;
        instantUpdateCache = null;

        Target state = getCurrentState();

        if (state == null) {
            return;
        }

        Long targetId = state.getVersionsByKey().get(key);

        if (targetId == null) {
            return;
        }

        Variant stagedTarget = findEnrollment(targetId);

        if (stagedTarget == null) {
            return;
        }

        if (!state.getExperimentsByName().containsKey(key)) {
            return;
        }

        // The exposure is recorded before the duplicate check, so a repeat call within one cycle
        // still counts an exposure and then returns.
        boolean isNewExposure = this.exposureLimiter.recordExposure(targetId,
                stagedTarget.getVersion());

        if (!this.processingIds.add(targetId)) {
            return;
        }

        if (ConsoleLog.sink != null) {
            ConsoleLog.print(strings[75] + targetId + "" + stagedTarget.getTestName() + "" +
                                 stagedTarget.getVariantName());
        }

        // The metrics entry is removed and an enrollment record queued before tracking. Variant
        // keys are stored afterwards, then an upload is scheduled.
        this.metricsStore.removeEntry(targetId);
        this.eventTracker.queueUpdate(buildEnrollmentRecord(targetId));
        trackEnrollment(targetId, isNewExposure);
        ensureVariantKeys(targetId);

        this.reporter.scheduleUpload();
    }

    /**
     * Prefers the checkpoint store's payload and falls back to the current snapshot's config.
     * Returns null if neither exists or the node is not V4Config.
     */
    private Variant findEnrollment(long targetId) {
        StoredConfig settings = this.experimentStore.currentPayload();

        if (settings == null) {
            settings = getCurrentState() != null ? getCurrentState().getConfig() : null;

            if (settings == null) {
                return null;
            }
        }

        ConfigNode target = settings.getNode();

        if (!(target instanceof V4Config)) {
            return null;
        }

        V4Config experiment = (V4Config) target;

        return experiment.findVariant(targetId);
    }

    /**
     * An unknown id still yields a record, using -1 for both the variant id and the version.
     */
    EntryRecord buildEnrollmentRecord(long targetId) {
        Variant enrollment = findEnrollment(targetId);

        if (enrollment == null) {
            return new EntryRecord(targetId, -1, -1);
        }

        return new EntryRecord(
                enrollment.getTestId(),
                enrollment.getVariantId(),
                enrollment.getVersion());
    }

    /**
     * Skips variants with version -1. Otherwise it builds two ENROLLMENT keys, one from the
     * experiment id and variant id and one from the test key and variant id. If either value is
     * missing, the version is written under both keys. Because putAllData returns early for the
     * ENROLLMENT scope, these writes never start another reprocess.
     */
    private void ensureVariantKeys(long experimentId) {
        Variant enrollment = findEnrollment(experimentId);

        if (enrollment == null) {
            return;
        }

        if (enrollment.getVersion() != -1) {
            String expVersionKey = "" + experimentId + ""
                                           + enrollment.getVariantId();
            String expKey = "" + enrollment.getTestKey() + "" + enrollment
                                                          .getVariantId();
            final Object expVersionVal = variableStore.getValue(
                    AttributeScope.ENROLLMENT,
                    expVersionKey);
            final Object expVal = variableStore.getValue(
                    AttributeScope.ENROLLMENT,
                    expKey);

            // store the version under both keys when either one is missing
            if ((expVersionVal == null) || (expVal == null)) {
                Logger.warning(logTag, strings[21] + expVersionKey
                                                       + strings[22] + expKey + strings[20]
                                                       + String.valueOf(enrollment.getVersion()));
                this.putDataValue(AttributeScope.ENROLLMENT, expVersionKey,
                        new Integer(enrollment.getVersion()));
                this.putDataValue(AttributeScope.ENROLLMENT, expKey,
                        new Integer(enrollment.getVersion()));
            } else {
                Logger.warning(logTag, strings[19]);
            }
        }
    }

    /**
     * The first locked block claims the id for this cycle. A repeat call logs, also noting whether
     * the id is enrolled, and returns before the try, so it notifies no participation. The second
     * block acts only on enrolled ids. It records an exposure only when a variant is found and
     * counts as not new otherwise. It schedules an upload either way. The finally block notifies
     * participation outside the lock, even if a step throws.
     */
    public void enrollById(final long targetId) {
        if (shutdown) {
            Logger.log(strings[65] + targetId);
            return;
        }

        Logger.log(strings[67] + targetId);

        synchronized (this) {
            // an id that is already being processed is not handled twice
            if (!this.processingIds.add(targetId)) {
                Logger.log(strings[64], Long.valueOf(targetId));

                if (this.getEnrolledIds().contains(targetId)) {
                    Logger.log(strings[68], Long.valueOf(targetId));
                }

                return;
            }
        }

        try {
            synchronized (this) {
                this.metricsStore.removeEntry(targetId);

                if (this.getEnrolledIds().contains(targetId)) {
                    Logger.log(strings[66], Long.valueOf(targetId));
                    this.eventTracker.queueUpdate(buildEnrollmentRecord(targetId));
                    Variant record = findEnrollment(targetId);
                    boolean isNewExposure = false;

                    if (record != null) {
                        isNewExposure = this.exposureLimiter.recordExposure(targetId,
                                record.getVersion());
                    }

                    trackEnrollment(targetId, isNewExposure);
                    ensureVariantKeys(targetId);
                }

                this.reporter.scheduleUpload();
            }
        } finally {
            notifyParticipation(targetId);
        }
    }

    public void logValue(String metric, final double value) {
        if (shutdown) {
            return;
        }

        // The counter grows by the given value, and the segment carries the same value under a
        // table key. Here the listeners are called while the lock is held, unlike in trackEvent.
        synchronized (this) {
            this.metricsStore.incrementNumber(metric, value);
            Map<String, Object> segmentMap = new HashMap<String, Object>();
            segmentMap.put(strings[48], value);
            this.eventTracker.queueAction(metric, EventSource.METRIC, segmentMap);
            this.notifyTrackerEvent(metric, EventSource.METRIC, segmentMap);
            this.reporter.scheduleUpload();
        }
    }

    public void logEvent(String metric) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            // Counts one occurrence with an empty segment.
            this.metricsStore.incrementNumber(metric, 1.0);
            Map<String, Object> segmentMap = new HashMap<String, Object>();
            this.eventTracker.queueAction(metric, EventSource.METRIC, segmentMap);
            this.notifyTrackerEvent(metric, EventSource.METRIC, segmentMap);
            this.reporter.scheduleUpload();
        }
    }

    /**
     * Tracks an event of the given source with its properties.
     *
     * @param metricName The name of the event that is being tracked.
     * @param segment    Properties associated to that event.
     */
    public void trackEvent(String metricName, EventSource eventSource, Map<String, Object> segment) {
        if (shutdown) {
            return;
        }

        // The console line is printed before the null check, and a null name is printed as a
        // placeholder from the table. The null name is rejected right after.
        if (ConsoleLog.sink != null) {
            ConsoleLog.print(strings[17] + eventSource + strings[15] + (metricName == null ? strings[16] : metricName) + "");
        }

        if (metricName == null) {
            throw new NullPointerException(strings[18]);
        }

        // Callbacks delivered BEFORE locking for sending event data below...
        notifyTrackerEvent(metricName, eventSource, segment);

        synchronized (this) {
            // these two sources are not counted as metrics
            if (eventSource != EventSource.INTERNAL && eventSource != EventSource.SYSTEM) {
                this.metricsStore.incrementNumber(
                        eventSource.getV3Prefix() + buildEventKey(metricName, eventSource, segment), 1.0);
            }

            this.eventTracker.queueAction(metricName, eventSource, segment);

            this.reporter.scheduleUpload();
        }
    }

    /**
     * Non-composite sources use the metric name as the key. Composite sources ignore the name and
     * build the key from up to three segment values, adding a separator only when the key already
     * has text. The segment must be non-null for composite sources, since it is read directly.
     */
    private static String buildEventKey(final String metricName, final EventSource eventSource,
                                        final Map<String, Object> segment) {
        if (!(eventSource == EventSource.COMPOSITE || eventSource == EventSource.COMPOSITE_DETAILED)) {
            return metricName;
        }

        String key = "";

        if (segment.containsKey(strings[47])) {
            key = key + segment.get(strings[45]);
        }

        // The second part depends on a segment value compared against two table constants. At most
        // one of the two branches adds to the key.
        if (strings[46].equals(segment.get(strings[35]))) {
            if (segment.containsKey(strings[41])) {
                if (key.length() > 0) key = key + strings[38];

                key = key + segment.get(strings[33]);
            }
        } else if (strings[39].equals(segment.get(strings[34]))
                           && segment.containsKey(strings[37])) {
            if (key.length() > 0) key = key + strings[43];

            key = key + segment.get(strings[42]);
        }

        // The third part uses a different separator format when earlier parts exist than when it
        // is the first part.
        if (segment.containsKey(strings[36])) {
            if (key.length() > 0) {
                key = key + strings[40] + segment.get(strings[32]) + "";
            } else {
                key = key + segment.get(strings[44]);
            }
        }

        return key;
    }

    public void logEventWithAttributes(String metricName, Map<String, Object> segment) {
        if (shutdown) {
            return;
        }

        // Queues the event with its attributes only. No counter is changed and no listener is
        // called.
        synchronized (this) {
            this.eventTracker.queueEvent(metricName, segment);

            this.reporter.scheduleUpload();
        }
    }

    public void logEventNamed(String metricName) {
        if (shutdown) {
            return;
        }

        Map<String, Object> segment = new HashMap<String, Object>();

        // Callbacks delivered BEFORE locking for sending event data below...
        notifyTrackerEvent(metricName, EventSource.METRIC, segment);

        synchronized (this) {
            this.metricsStore.incrementNumber(metricName, 1.0);

            this.eventTracker.queueAction(metricName, EventSource.METRIC, segment);

            this.reporter.scheduleUpload();
        }
    }

    public void setMetric(String metricName, final double value) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            // setNumber replaces the stored number, where the logging methods add to it.
            this.metricsStore.setNumber(metricName, value);
            Map<String, Object> segmentMap = new HashMap<String, Object>();
            segmentMap.put(strings[62], value);
            this.eventTracker.queueAction(metricName, EventSource.METRIC, segmentMap);
            this.notifyTrackerEvent(metricName, EventSource.METRIC, segmentMap);
            this.reporter.scheduleUpload();
        }
    }

    /**
     * Gathers the payload, snapshot, user and personalization values, version and records under
     * the lock. The network upload then runs outside the lock. The call returns without uploading
     * when there is no payload or the config yields no records.
     */
    public void sendPendingRequests() {
        if (this.shutdown) {
            return;
        }

        StoredConfig settings;
        Update update;
        Map<String, Object> userData, personalizationData;
        long hash;
        List impList;
        List records;

        synchronized (this) {
            settings = this.experimentStore.currentPayload();
            if (settings == null) {
                Logger.debug(logTag, strings[12]);
                return;
            }

            update = this.metricsStore.getSnapshot();
            userData = this.variableStore.getUnqualifiedValues(AttributeScope.USER);
            personalizationData = this.variableStore.snapshot();

            hash = this.metricsStore.getVersion();

            impList = this.eventTracker.loadRecords();
            records = settings.getNode().collectRecords();

            if (records == null || records.size() == 0) {
                Logger.debug(logTag, strings[13]);
                return;
            }
        }

        HttpURLConnection connection = reporter.upload(records, settings,
                update,
                userData,
                personalizationData,
                hash,
                impList, getCurrentState());

        // Only a non-null connection applies the snapshot and sends the batch. A null connection
        // leaves both for a later attempt.
        if (connection != null) {
            this.metricsStore.applySnapshot(update);
            this.eventTracker.sendBatch(impList, connection);
        }
    }

    public synchronized void shutdown() {
        // Setting the flag first makes the guarded methods return early while the collaborators
        // are being stopped.
        this.shutdown = true;
        this.eventTracker.stop();
        this.metricsStore.disable();
        this.reporter.shutdown();
    }

    public synchronized List<ListItem> getEnrolledTests() {
        if (shutdown) {
            // A fresh empty list is returned both after shutdown and when there is no snapshot.
            return new ArrayList<ListItem>();
        }

        final Target target = experimentStore.getSnapshot();

        if (target == null) {
            return new ArrayList<ListItem>();
        }

        return target.getRecords();
    }

    public synchronized StoredConfig getState() {
        return this.experimentStore.currentPayload();
    }

    public synchronized void setAttributes(Map<String, Object> segment) {
        // Goes through putAllData, so a change to the USER scope starts a reprocess.
        putAllData(AttributeScope.USER, segment);
    }

    public synchronized Object getDataValue(AttributeScope category, String key) {
        return variableStore.getValue(category, key);
    }

    public synchronized void putDataValue(final AttributeScope category, final String key,
                                          final Object value) {
        // A one-entry map lets single writes share the change detection and ENROLLMENT exception
        // in putAllData.
        putAllData(category, Collections.singletonMap(key, value));
    }

    /**
     * Stores the values in the given category and reprocesses the experiments when they changed,
     * except for the enrollment category.
     */
    public synchronized void putAllData(AttributeScope category, Map<String, Object> values) {
        if (shutdown) {
            return;
        }

        boolean changed = this.variableStore.mergeValues(category, values);

        // Returning early for ENROLLMENT keeps the writes from ensureVariantKeys from starting a
        // refresh during enrollment.
        if (!changed || category == AttributeScope.ENROLLMENT) {
            return;
        }

        // The table message passed here is handed to the collector that triggerSend creates.
        triggerSend(strings[6]);
    }

    public synchronized void removeDataKey(AttributeScope category) {
        removeDataKeys(Arrays.asList(category));
    }

    public synchronized void removeDataKeys(List<AttributeScope> categories) {
        if (shutdown) {
            return;
        }

        // Removes only unqualified values. triggerSend runs afterwards even if nothing was stored.
        for (AttributeScope category : categories) {
            this.variableStore.removeUnqualified(category);
        }

        triggerSend(strings[24]);
    }

    synchronized void triggerSend(final String debugMessage) {
        final StoredConfig settings = this.experimentStore.currentPayload();
        final ConfigNode target = (settings != null) ? settings.getNode() : null;

        // Reprocesses only when the current payload holds a V4Config. Empty maps leave the
        // attributes as they are, and an ExperimentIdsCollector receives the debug message.
        if (target instanceof V4Config) {
            refreshExperiments(
                    Collections.<String, Object>emptyMap(),
                    Collections.<String, Object>emptyMap(),
                    new ExperimentIdsCollector(this, debugMessage));
        }
    }

    /**
     * A missing class is logged at debug level and leaves both methods null. A missing method is
     * logged as an error, and the first method may already be set by then.
     */
    private synchronized void loadReflectiveHooks() {
        try {
            Class<?> extraClass = Class.forName(strings[5]);
            trackExperimentMethod = extraClass.getDeclaredMethod(strings[0], String.class, Map.class);
            setUserListMethod = extraClass.getDeclaredMethod(strings[4], String.class, String[].class);
            Logger.debug(logTag, strings[2]);
        } catch (ClassNotFoundException e) {
            Logger.debug(logTag, strings[3]);
        } catch (NoSuchMethodException e) {
            Logger.error(logTag, strings[1]);
        }
    }

    public synchronized void notifyExternalSdk(Variant enrollment) {
        // Requires both reflective methods and the reportToSdk flag.
        if (trackExperimentMethod != null &&
                    setUserListMethod != null &&
                    reportToSdk) {
            try {
                String sdkExperimentId = strings[26];
                String variantName = enrollment.getTestName() + "" + enrollment.getVariantName();
                Map<String, Object> classMap = new HashMap<String, Object>();
                classMap.put(strings[28], enrollment.getTestName());
                classMap.put(strings[27], enrollment.getVariantName());
                classMap.put(strings[29], variantName);
                // The method is static, so it is invoked with a null target, an id from the table
                // and a three-entry map naming the test, the variant and the two combined.
                trackExperimentMethod.invoke(null, sdkExperimentId, classMap);

                // Uses the cached test info map when present. It adds one combined name per test
                // the user has participated in.
                Map<String, ApptimizeTestInfo> testInfoMap = getTestInfoMap();
                List<String> userList = new ArrayList<String>();

                for (String testName : testInfoMap.keySet()) {
                    ApptimizeTestInfo testInfo = testInfoMap.get(testName);
                    if (testInfo.userHasParticipated()) {
                        userList.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                    }
                }
                setUserListMethod.invoke(null, sdkExperimentId, userList.toArray(new String[userList.size()]));
            } catch (IllegalAccessException e) {
                Logger.error(logTag, strings[31]);
            } catch (InvocationTargetException e) {
                Logger.error(logTag, strings[30]);
            }
        }
    }

    private ApptimizeTestInfo buildTestInfo(Variant enrollment) {
        Long targetId = enrollment.getTestId();
        String targetName = enrollment.getTestName();
        String variantName = enrollment.getTestLabel();
        String variantDisplay = enrollment.getTestKey();
        // The first exposure is looked up twice, once to test for null and once to read the time.
        boolean hasFirstExposure = (this.exposureLimiter.getFirstExposure(targetId) != null);
        Date firstExposureDate = null;

        if (hasFirstExposure) {
            firstExposureDate = new Date(this.exposureLimiter.getFirstExposure(targetId));
        }

        Map<Long, Long> lastExposures = this.exposureLimiter.getLastExposures();
        Date lastExposureDate = null;

        if (lastExposures.containsKey(targetId)) {
            long timeExposed = lastExposures.get(targetId);
            lastExposureDate = new Date(timeExposed);
        }

        String versionKey = "" + targetId + ""
                                    + enrollment.getVariantId();
        Object stored = this.variableStore.getValue(AttributeScope.ENROLLMENT, versionKey);
        // A missing or non-numeric stored value gives 0.
        int value = stored instanceof Number ? ((Number) stored).intValue() : 0;

        // getCustomerUserId is read at build time. Info built before setCustomerUserId replaces
        // the id carries the old id.
        return new ApptimizeTestInfo(targetName,
                variantDisplay,
                variantName,
                enrollment.getVariantName(),
                targetId,
                firstExposureDate,
                lastExposureDate,
                this.exposureLimiter.hasParticipated(targetId),
                enrollment.getVariantId(),
                enrollment.getVersion(),
                value,
                getCustomerUserId(),
                getEnvironmentName());
    }

    /**
     * @return Map of info about each enrolled test, keyed by test name
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfoMap() {
        // A cached map is returned as is. The empty results for a missing payload or a non-V4 node
        // are not cached, so later calls check again.
        if (testInfoCache != null) {
            Logger.verbose(ExperimentManager.logTag, strings[52]);
            return testInfoCache;
        }

        Map<String, ApptimizeTestInfo> testInfo = new HashMap<String, ApptimizeTestInfo>();
        StoredConfig settings = experimentStore.currentPayload();

        if (settings == null) {
            return Collections.unmodifiableMap(testInfo);
        }

        ConfigNode node = settings.getNode();

        if (!(node instanceof V4Config)) {
            return Collections.unmodifiableMap(testInfo);
        }

        V4Config experiment = (V4Config) node;

        // Generate cache
        for (Long enrolledTestId : getEnrolledIds()) {
            Variant enrollment = experiment.findVariant(enrolledTestId);

            // An enrolled id with no variant in the current config is logged and left out of the
            // map.
            if (enrollment == null) {
                Logger.error(ExperimentManager.logTag, strings[49] + enrolledTestId + strings[51]);
                continue;
            }

            ApptimizeTestInfo enrollmentInfo = buildTestInfo(enrollment);
            // Keyed by test name, so two ids with the same test name keep only the one seen last.
            testInfo.put(enrollment.getTestName(), enrollmentInfo);
        }

        Logger.verbose(ExperimentManager.logTag, strings[50]);
        this.testInfoCache = Collections.unmodifiableMap(testInfo);
        return this.testInfoCache;
    }

    /**
     * @return Map of instant update and winner info for every condition with an active record, keyed by condition name
     */
    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateMap() {
        // The cache holds only maps built from a V4Config. The early empty results are not cached.
        if (instantUpdateCache != null) {
            Logger.verbose(ExperimentManager.logTag, strings[57]);
            return instantUpdateCache;
        }
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> testInfo = new HashMap<String, ApptimizeInstantUpdateOrWinnerInfo>();

        StoredConfig settings = experimentStore.currentPayload();

        if (settings == null) {
            return Collections.unmodifiableMap(testInfo);
        }

        Target targetState = experimentStore.getSnapshot();

        if (targetState == null) {
            return Collections.unmodifiableMap(testInfo);
        }

        ConfigNode node = settings.getNode();

        if (!(node instanceof V4Config)) {
            return Collections.unmodifiableMap(testInfo);
        }

        V4Config experiment = (V4Config) node;
        Collection<VariableState> activeVariables = targetState.getVariantsByName().values();
        List<ListItem> deploymentIds = targetState.getRecords();

        // Generate cache
        for (ConditionSpec entry : experiment.getConditions()) {
            List<ConfigRecord> entities = entry.getEntities();

            if (entities == null) {
                continue;
            }

            for (ConfigRecord entity : entities) {
                // An entity is active when it is a VariableState among the current variants, or a
                // ListRecord whose item is among the snapshot's records.
                boolean active = (entity instanceof VariableState && activeVariables.contains(entity))
                        || (entity instanceof ListRecord
                                && deploymentIds.contains(((ListRecord) entity).getItem()));

                if (!active) {
                    continue;
                }

                // Winner conditions fill the winner variant and label, and instant-update
                // conditions fill the key and label. Each condition adds at most one entry, keyed
                // by its label, and a later condition with the same label replaces it.
                ApptimizeInstantUpdateOrWinnerInfo targetInfo = new ApptimizeInstantUpdateOrWinnerInfo(
                        entry.isWinner() ? InfoKind.WINNER : InfoKind.INSTANT_UPDATE,
                        entry.isWinner() ? entry.getWinnerVariant() : null,
                        entry.isWinner() ? entry.getLabel() : null,
                        entry.isInstantUpdate() ? entry.getKey() : null,
                        entry.isInstantUpdate() ? entry.getLabel() : null,
                        entry.getTimestamp(), entry.getEndTime(),
                        getCustomerUserId(),
                        getEnvironmentName());

                testInfo.put(entry.getLabel(), targetInfo);
                // one entry per condition is enough
                break;
            }
        }

        Logger.verbose(ExperimentManager.logTag, strings[58]);
        instantUpdateCache = Collections.unmodifiableMap(testInfo);
        return instantUpdateCache;
    }

    /**
     * @return Map containing the details of every variant of the current experiment, keyed by test id.
     */
    public synchronized Map<Long, Map<String, Object>> getEnrollmentDetails() {
        Map<Long, Map<String, Object>> details = new HashMap<Long, Map<String, Object>>();
        StoredConfig settings = experimentStore.currentPayload();

        if (settings == null) {
            return Collections.unmodifiableMap(details);
        }

        ConfigNode node = settings.getNode();

        if (!(node instanceof V4Config)) {
            return Collections.unmodifiableMap(details);
        }

        V4Config experiment = (V4Config) node;

        for (Variant enrollment : experiment.collectVariants()) {
            Map<String, Object> testInfo = new HashMap<String, Object>();

            testInfo.put(strings[53], enrollment.getTestId());
            testInfo.put(strings[55], enrollment.getVariantName());
            testInfo.put(strings[56], enrollment.getTestKey());
            testInfo.put(strings[54], enrollment.getTestName());

            details.put(enrollment.getTestId(), Collections.unmodifiableMap(testInfo));
        }

        return Collections.unmodifiableMap(details);
    }

    public synchronized void setCustomerUserId(final String customerUserId) {
        // No change, as decided by safeEquals, does nothing. The steps run in this order: tests
        // are unenrolled while the old snapshot and old id are still in place, the new id goes to
        // the tracker and the session, the user scopes are cleared (which reprocesses), and a null
        // old state makes the final reconcile report everything as new.
        if (!DeviceId.safeEquals(this.customerUserId, customerUserId)) {
            unenrollAllTests(experimentStore.getSnapshot());
            this.customerUserId = customerUserId;

            eventTracker.enqueue(customerUserId);

            experimentStore.setSessionId(customerUserId);

            // clear the user related categories
            removeDataKeys(Arrays.asList(
                    AttributeScope.USER,
                    AttributeScope.PROFILE,
                    AttributeScope.SESSION,
                    AttributeScope.IDENTITY,
                    AttributeScope.ACCOUNT));

            notifyStateChange(null, experimentStore.getSnapshot());
        }
    }

    /**
     * Not synchronized, unlike the setter.
     */
    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener testRunListener) {
        this.testRunListener = testRunListener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener
                                                           enrollmentListener) {
        this.enrollmentListener = enrollmentListener;
    }

    public synchronized void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.add(listener);
    }

    public synchronized void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.remove(listener);
    }

    final synchronized Set<Long> getEnrolledIds() {
        // These ids come from the checkpoint store, not from the enrolledIds field.
        return experimentStore.getExperimentIds();
    }

    public synchronized ValueProvider getConfig() {
        return configStore;
    }

    public synchronized Target getCurrentState() {
        return experimentStore.getSnapshot();
    }

    public synchronized Map<String, Object> getAttributes() {
        // Wrapped read-only, whereas getDataMap returns the snapshot itself.
        return Collections.unmodifiableMap(variableStore.snapshot());
    }

    public synchronized Map<String, Object> getDataMap() {
        return variableStore.snapshot();
    }

    public synchronized Map<String, Object> getDataForKey(PropertyPredicate key) {
        return variableStore.filter(key);
    }

    public synchronized Map<String, Object> getDataForCategory(AttributeScope category) {
        return variableStore.getUnqualifiedValues(category);
    }

    public synchronized Map<String, Boolean> getFlagValues() {
        return Collections.unmodifiableMap(flagStore.getFlags());
    }

    public synchronized Map<String, Set<String>> getTagSets() {
        return Collections.unmodifiableMap(tagStore.getTagSets());
    }

    public synchronized List<Map<String, Object>> getCustomAttributes() {
        return Collections.unmodifiableList(customAttributes.getItems());
    }

    /**
     * A static helper that reads any store directly, with no shutdown check and no lock.
     */
    public static Map<String, Object> readCategory(PropertyStore store, AttributeScope scope) {
        return store.getUnqualifiedValues(scope);
    }

}
