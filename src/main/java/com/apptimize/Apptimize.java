package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * The SDK's public entry point for the host app.
 */
public class Apptimize {
    static boolean flowFlag;
    static boolean controlFlag;
    // The running SDK's engine: the start sets it; a remote opt-out shuts it down
    static volatile ExperimentManager engine;

    /**
     * Starts the SDK in the host app against the server that the properties name (with blank property names,
     * the property "" holds the server's URL), and gives the controller through which the app uses it.
     *
     * @throws ApptimizeException when the properties hold a name or a value that the SDK does not take.
     */
    public static ExperimentController start(Context context, String appKey, ApptimizeOptions options,
                                             Properties properties) {
        bootstrap();
        // Validation runs before anything is created, bound or registered, so a refused start
        // leaves no binding or listener behind.
        ExperimentController.validateProperties(properties);
        SdkContext sdk = new SdkContext();
        sdk.setAppVersion(DeviceUtils.getVersionName(context));
        SessionManager store = new SessionManager(context);
        ExperimentController.setUpSdk(store, store, context, sdk);
        sdk.setScheduler(new NetworkStatusChecker(context, null, sdk));
        // Every process binds the SDK's Service; outside the main one, the bridges' calls go through it
        ServiceClient service = new ServiceClient(new AppConfig(context), context.getApplicationContext(),
                sdk.getEventReporter());
        service.bind();
        // Only processes other than the main one set the bridges' client. In the main process it
        // is left as it was.
        if (!DeviceUtils.isMainProcess(context)) {
            CacheEntry.client = service;
        }

        // This one URL feeds the API client, the live session, the data store and the startup
        // manager, so all of them talk to the same server.
        String serverUrl = ExperimentController.getServerUrl(properties);
        // The app key serves as the client's request id prefix.
        ApiClient client = new ApiClient(serverUrl, appKey);
        Reporter reporter = new Reporter(client, sdk);
        PropertyStore attributes = PropertyStore.fromJsonPrefixed(new DefaultAttributes());
        EventTracker events = new EventTracker(store, attributes, reporter, sdk, new StoreGuard(store),
                new AsyncTaskRunner(ExecutorHolder.executor));
        ExperimentManager manager = new ExperimentManager(new ConfigManager(store, sdk, true), events,
                PropertyList.empty(), new SyncManager(store, sdk), attributes, new FlagStore(),
                new TagSetStore(sdk.getTimings()), new ExposureLimiter(sdk.getTimings()), null, null, null, null,
                new NullValueProvider(), appKey, DeviceId.get(), null, Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap(), store, store, new UpdateSource(), reporter, context, sdk,
                new DeviceIdProvider(), true, false, false);
        // Published before the rest of the wiring below, so a remote opt-out from here on already
        // shuts this manager down.
        engine = manager;

        ActivityLifecycleDispatcher lifecycle = new ActivityLifecycleDispatcher();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycle);
        ForegroundTracker activities = new ForegroundTracker(lifecycle, sdk, new SessionHandler(Looper.getMainLooper()));
        new ThreadDumpMonitor(new HangReporter(), activities);
        // the live session with the dashboard runs while the app is in the foreground
        EventReporter session = new EventReporter(manager, manager.getCustomerUserId(), appKey, serverUrl, sdk);
        activities.addListener(new ForegroundCallback(session));
        // The tracker is set only after the dispatcher is registered. Object listeners given in
        // between are kept by the dispatcher and replayed here.
        lifecycle.setTracker(new ViewTreeTracker(context.getClassLoader(), lifecycle, session, sdk, manager, new MainThreadQueue(),
                new ResourceProvider(), false));
        DataStore dataStore = new DataStore(new SdkSettings(Collections.<String>emptyList(),
                Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.singletonList(serverUrl),
                appKey, SdkSettings.FOREGROUND_TIMEOUT, SdkSettings.BACKGROUND_TIMEOUT, true));
        sdk.setDataStore(dataStore);
        NetworkClient network = new NetworkClient(client);
        // the startup thread waits on this lock until the manager exists
        synchronized (SdkManager.class) {
            // start and create both run under the lock, so a thread waiting on SdkManager.class
            // sees either both done or neither.
            SdkManager.start(network, Collections.singletonList(serverUrl), appKey, sdk.getTimings());
            SdkManager.create(network, manager, properties, new CountDownLatch(1),
                    new CacheStore(context, sdk, true, true), activities, dataStore, sdk, false);
        }
        ExperimentController controller = new ExperimentController(manager, session, sdk, context, appKey, store, store,
                options, properties, true);
        new EventDispatcher(controller, context.getClassLoader());
        return controller;
    }

    // The start-up that needs nothing of the app: the SDK's worker thread runs from here on
    static void bootstrap() {
        // Only touches the scheduler's singleton. The call exists to create it.
        TaskScheduler.getInstance();
    }

    // The cache store is off on this device; the SDK runs without it
    static void onCacheStoreDisabled(String reason) {
        Logger.warningForced(Apptimize.class.getSimpleName(), reason);
    }

    // The server opted this device out: the running SDK stops
    static void onRemoteOptOut() {
        // Read once into a local, because the volatile field may change between the null check and
        // the call.
        ExperimentManager running = engine;
        if (running != null) {
            running.shutdown();
        }
    }

    // Told when the app runs a test's variant (firstRun: the first time in this version of the test)
    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    // Told when the app runs a test
    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    // Told when the user enters a test or leaves it
    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    // Told when the SDK has applied a configuration to the user
    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /**
     * Whether a test run is the user's first in this version of the test.
     */
    public enum IsFirstTestRun {
        YES,
        NO
    }

    /**
     * Why a test stopped applying to the user.
     */
    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }
}
