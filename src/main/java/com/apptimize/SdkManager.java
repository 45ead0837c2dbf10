/*
 * Keeps one process-wide manager that chooses endpoints to verify, applies server configuration
 * responses and drives a timed upload request. start records a clock and launches a StartupTask
 * thread; create then builds the singleton under the class lock, wires it to the data store and
 * lifecycle source, sets the retry interval, may count the ready latch down and replays any
 * response stored earlier by setPendingConfig. Responses reach ConfigResultTask through postResult
 * and TaskScheduler. Many branches read ConfigRecord.mode: when it is 0 the first matching choice
 * is kept, otherwise later choices overwrite earlier ones. shutdown resets the static start and
 * pending state.
 */
package com.apptimize;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Singleton that handles the server configuration, endpoint checks and upload scheduling of the SDK.
 */
public class SdkManager implements AppLifecycleListener, ConfigListener
{
    /**
     * Message literals used by the logging calls below, looked up by fixed index.
     */
    private static final String[] STRINGS;

    static {
        // Encoded message literals, decoded once when the class is loaded
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Done once at class load, so later lookups only index into the array.
            STRINGS[index] = decode(encoded[index]);
        }
    }

    static final String logTag = SdkManager.class.getSimpleName();

    /**
     * Shares the state id and stored state consulted for readiness, endpoint checks and expiry.
     */
    final ExperimentManager experimentManager;
    final CacheStore cacheStore;
    private final NetworkClient networkClient;
    private final DataStore dataStore;
    SdkContext deviceContext;
    private final String appKey; // Key of a specific environment. Can be null.
    private final String encodedKey; // Hash encoded key of a specific environment. Can be null.
    private final Long overrideTimeout;
    private final SchedulerFactory timeSource;
    /**
     * Count of readiness steps still outstanding; getVersion reports it and checkTargets uses it
     * to tell whether initialization has finished.
     */
    private final CountDownLatch readyLatch;
    private final AppLifecycleSource lifecycleListener;

    private EventLogger eventLogger;
    /**
     * Stays null if building it fails in the constructor, which is why each use is guarded.
     */
    private CacheEntry reporter;
    /**
     * Created once in the constructor; its interval is reset by resolveTimeout and it is paused,
     * resumed, restarted or stopped by the methods below.
     */
    private final TimedRequest syncRequest;

    /**
     * When true, checkTargets starts from the cached target list.
     */
    private final boolean fromCache;

    /**
     * Set by start and cleared by shutdown; create calls flush(false) only while it is false.
     */
    private static boolean started = false;
    private static long startTime;
    private static Counters clock;

    /**
     * A server response that arrived before any instance existed; kept until shutdown clears it.
     */
    private static JSONObject pendingConfig = null;
    private static HttpURLConnection pendingConnection = null;
    private static String pendingRequestId = null;

    private static SdkManager instance = null;


    /**
     * Each char is XORed with a mask chosen by its position modulo 5, so the same five masks
     * repeat along the string; interning lets equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * The SDK key.
     * @param properties the properties used to initialize the configurator.
     */
    public static String resolveKey(Properties properties) {
        // Falls back to the build-time key only when the properties give no environment.
        String key = ExperimentController.getEnvironment(properties);
        if (key == null) {
            key = BuildFlags.appKey;
        }
        return key;
    }

    /**
     * The hash-encoded SDK key.
     */
    public static String resolveEncodedKey(Properties properties) {
        final String key = resolveKey(properties);
        if (key != null) {
            final List<String> encodableList = new ArrayList<String>();
            encodableList.add(key);
            // Only the key list is filled; the other three lists are passed empty.
            return Strings.hashLists(encodableList, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        } else {
            return null;
        }
    }

    @Override
    public long getVersion() {
        // Reaches 0 once the latch has been counted down fully.
        return readyLatch.getCount();
    }

    @Override
    public void loadFromStore() { }

    @Override
    public void flushStore() { }

    @Override
    public void reportVersion() { }

    /**
     * Mark the app ready for upstream.
     */
    final void markReady() {
        // At zero, countDown has no further effect, so repeat calls only log again.
        readyLatch.countDown();
        if (reporter != null) reporter.logEvent(reporter.name, getVersion(), STRINGS[2], new Object[0]);
    }

    /**
     * Refreshes the scheduler and marks the app ready once the latch is at zero.
     */
    void checkReady() {
        deviceContext.getScheduler().isOffline();
        // Marks ready only when the count is already zero, which then only repeats the ready log.
        if (readyLatch.getCount() <= 0) {
            markReady();
        }
    }

    /**
     * Attempts to create a single instance of SdkManager with the given dependencies
     * @param networkClient  The network client
     * @param experimentManager The {@link com.apptimize.ExperimentManager} storing the state of the
     *                       SDK
     * @param properties     The {@link java.util.Properties} to initialize the SDK with
     * @param readyLatch     A count-down latch
     * @param callbackStore  The {@link com.apptimize.CacheStore}
     * @param dataStore      The data store for storing state and configurations
     * @return               The singleton SdkManager instance.
     */
    public static synchronized SdkManager create(NetworkClient networkClient, ExperimentManager experimentManager, Properties properties, CountDownLatch readyLatch, CacheStore callbackStore, AppLifecycleSource lifecycleListener, DataStore dataStore, SdkContext deviceContext, boolean fromCache) {
        // Return the singleton instance if it exists.
        if (SdkManager.getInstance() != null) {
            return SdkManager.getInstance();
        }

        SdkManager instance = new SdkManager(networkClient, experimentManager, properties, readyLatch, callbackStore, lifecycleListener, dataStore, deviceContext, fromCache);
        // Registered before the instance is published, so it is listening when create returns.
        dataStore.addListener(instance);

        // add lifecycle listener
        instance.attachListener(lifecycleListener);

        // Also applies the interval to syncRequest as a side effect.
        long timeout = instance.resolveTimeout();

        Long stateId = experimentManager.getCurrentStateId();
        // A stored state counts as fresh while now is earlier than its id plus the timeout; e.g.
        // id 1000, timeout 500 and now 1200 gives 1200 < 1500, so the latch counts down once.
        if (stateId != null && deviceContext.getTimeSource().now() < stateId + timeout) {
            readyLatch.countDown();
        }

        // Apply a server config that arrived before the instance existed
        if (pendingConfig != null) {
            // Runs before the static instance is set; being synchronized on the class, it cannot
            // interleave with setPendingConfig.
            instance.applyPendingConfig();
        }

        // Published only after setup, so getInstance never returns a half-built manager.
        SdkManager.instance = instance;

        if (!started) {
            // Resumes syncRequest when start has not run or shutdown has reset the flag.
            SdkManager.instance.flush(false);
        }

        return instance;
    }

    /**
     * @return User facing API instance
     */
    public static synchronized SdkManager getInstance()
    {
        return instance;
    }

    private void applyPendingConfig() {
        ConsoleLog.trace(STRINGS[24]);
        Logger.errorForced(logTag, STRINGS[25]);

        // The pending fields are not cleared here, so a later create replays the same response
        // until shutdown runs.
        postResult(pendingConfig, pendingConnection, pendingRequestId);

        // Each replay counts the ready latch down by one more step.
        markReady();
    }

    /**
     * Set the JSONObject returned by the server, holding the new configuration.
     */
    static synchronized void setPendingConfig(JSONObject config, HttpURLConnection connection, String requestId) {
        ConsoleLog.trace(STRINGS[15]);
        Logger.errorForced(logTag, STRINGS[16]);

        SdkManager.pendingConfig = config;
        SdkManager.pendingConnection = connection;
        SdkManager.pendingRequestId = requestId;

        // With no instance yet, the response just waits for create to replay it.
        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().applyPendingConfig();
        }
    }

    public void pause() { syncRequest.pause();  }

    /**
     * Flushes pending event uploads, or shuts the upload store down when {@code withShutdown} is set.
     */
    public void flush(boolean withShutdown) {
        // With mode 0 the request stays stopped; with any other mode it is stopped and then
        // resumed at once.
        if (withShutdown) {
            syncRequest.stop();
            if (ConfigRecord.mode == 0) {
                return;
            }
        }
        syncRequest.resume();
    }

    /**
     * Retries failed event uploads when the network is available.
     */
    public void sync() {
        // Online with mode 0 only restarts; offline, or online with another mode, the event is
        // logged as well.
        if (!deviceContext.getScheduler().isOffline()) {
            syncRequest.restart();
            if (ConfigRecord.mode == 0) {
                return;
            }
        }
        if (eventLogger != null) eventLogger.log(STRINGS[31]);
    }


    /**
     * Ends the session: flushes uploads and clears any pending server response.
     */
    static private synchronized void shutdown(boolean isPause) {
        Logger.verboseForced(logTag, STRINGS[5]);

        // Elapsed time is logged only when start ran and supplied a clock.
        if (started && clock != null) {
            ConsoleLog.info(STRINGS[4] + clock.elapsedSince(startTime) + STRINGS[3]);
        }

        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().flush(false);
        }

        // Clearing the flag lets a later create resume uploads; clearing the pending fields stops
        // a stale response from being replayed.
        started = false;
        pendingConfig = null;
        pendingConnection = null;
        pendingRequestId = null;
    }

    /**
     * Starts the background startup task unless an instance already exists.
     */
    public static synchronized void start(NetworkClient networkClient, List<String> urls, String controlSdkKey, Counters clock) {
        // A second start after create is ignored, so the startup thread runs at most once per
        // instance lifetime.
        if (SdkManager.getInstance() != null) {
                return;
        }

        started = true;
        SdkManager.clock = clock;
        SdkManager.startTime = clock.now();

        // The task runs on its own thread, so start returns without waiting for it.
        StartupTask uploader = new StartupTask(urls, networkClient, controlSdkKey);
        new Thread(uploader).start();
    }

    private SdkManager(NetworkClient networkClient, ExperimentManager experimentManager, Properties properties,
                             CountDownLatch readyLatch, CacheStore callbackStore, AppLifecycleSource lifecycleListener,
                             DataStore dataStore, SdkContext deviceContext, boolean fromCache) {
        this.networkClient = networkClient;
        this.experimentManager = experimentManager;

        this.timeSource = deviceContext.getTimeSource();

        this.readyLatch = readyLatch;
        this.cacheStore = callbackStore;
        this.lifecycleListener = lifecycleListener;
        this.dataStore = dataStore;
        this.deviceContext = deviceContext;

        this.fromCache = fromCache;

        // The polling interval from properties, when present, takes precedence in resolveTimeout.
        overrideTimeout = ExperimentController.getPollingInterval(properties);
        appKey = resolveKey(properties);
        encodedKey = resolveEncodedKey(properties);

      try {
        // reporter and eventLogger are not final, so a failure here leaves them null and the
        // guarded uses below skip them.
        reporter = new CacheEntryBuilder(this).register(STRINGS[27],
                    SdkManager.class.getDeclaredMethod("")).build(deviceContext.getScheduler());

        eventLogger = new CacheEntryBuilder(this).register(STRINGS[26],
                SdkManager.class.getDeclaredMethod("")).
              register(STRINGS[30], SdkManager.class.getDeclaredMethod("")).setSource(deviceContext.getScheduler());
      } catch (NoSuchMethodException e) {
        Logger.errorForcedThrowable(logTag, STRINGS[29], e);
      }
        // Built after the try block so it exists even when the loggers could not be built.
        syncRequest = timeSource.newRequest(new RetryHandler(this, deviceContext), experimentManager.getCurrentStateId());

        if (eventLogger != null) eventLogger.log(STRINGS[28]);
    }

    final boolean checkTargets() {
        int mode = ConfigRecord.mode;

        Logger.debug(logTag, STRINGS[22]);

        List<String> targets;

        String key;
        // If an app key is set and mode is 0, the break keeps that single key and its encoded
        // form; otherwise the settings below overwrite both.
        resolve: {
            if (appKey != null) {
                targets = new ArrayList<String>();
                targets.add(appKey);
                key = encodedKey;
                if (mode == 0) {
                    break resolve;
                }
            }
            // Both locks are taken in this order, so the targets and key are read from one
            // consistent snapshot.
            synchronized (experimentManager) {
                synchronized (dataStore) {
                    select: {
                        // In mode 0 the first matching case wins: cached when fromCache, else
                        // initial while not ready and inactive or stateless, else custom while not
                        // ready, else default; in any other mode each assignment is overwritten
                        // and default always wins.
                        if (fromCache) {
                            targets = dataStore.getSettings().getCachedTargets();
                            if (mode == 0) {
                                break select;
                            }
                        }
                        if (readyLatch.getCount() > 0) {
                            // initialization has not completed yet
                            if (!isLifecycleActive() || experimentManager.getCurrentStateId() == null) {
                                targets = dataStore.getSettings().getInitialTargets();
                                if (mode == 0) {
                                    break select;
                                }
                            }
                            targets = dataStore.getSettings().getCustomTargets();

                            if (mode != 0) {
                                targets = dataStore.getSettings().getDefaultTargets();
                            }
                        } else {
                            targets = dataStore.getSettings().getDefaultTargets();
                        }
                    }
                    key = dataStore.getSettings().getKey();
                }
            }
        }

        // Mode 0 tries each target in order until one verifies; any other mode tries only the
        // first.
        for (String endpoint : targets) {
            if (verifyEndpoint(endpoint, key)) {
                Logger.info(logTag, STRINGS[19] + endpoint + STRINGS[21]);
                return true;
            }
            Logger.info(logTag, STRINGS[23] + endpoint);
            if (mode != 0) {
                break;
            }
        }

        Logger.warning(logTag, STRINGS[20] + targets);
        return false;
    }

    void cleanupExpired() {
        SdkSettings dataSettings;

        // Reset local data when the state has not been updated for 72 hours (259200000 ms).
        Long stateId = experimentManager.getCurrentStateId();
        // Needs a stored state id; with none, nothing expires.
        if (stateId != null &&
            stateId + 259200000L <
            timeSource.now()) {
            dataSettings = dataStore.getSettings();

            // Don't expire on fresh defaults!
            if (dataSettings.isDefault()) {
                return;
            }

            Logger.warning(logTag, STRINGS[10] + 72L + STRINGS[13]);
            Logger.warning(logTag, STRINGS[12] + dataSettings);
            Logger.warning(logTag, STRINGS[11]);
            dataStore.resetToDefaults();
            Logger.warning(logTag, STRINGS[9] + dataStore.getSettings());
            Logger.warning(logTag, STRINGS[14]);
            // Restarted so uploads continue against the reset settings.
            syncRequest.restart();
        }
    }

    private boolean verifyEndpoint(String endpoint, String key) {
        Logger.info(logTag, STRINGS[18]);

        String deviceId = null;
        StoredConfig state = experimentManager.getState();
        if (state != null && state.getDeviceTag() != null) {
          // The stored device tag is sent only when it equals the current device id; otherwise
          // null is passed.
          if (DeviceId.get().equals(state.getDeviceTag())) {
            deviceId = state.getDeviceTag();
          }
        }

        final AtomicBoolean success =  new AtomicBoolean(false);
        networkClient.checkEndpoint(endpoint, deviceId, new EndpointCallback(this, success, key));

        // Returns what has been stored in success by the time checkEndpoint returns; it starts
        // false.
        return success.get();
    }

    /**
     * Logs a server response and hands it to the task scheduler.
     */
    final void postResult(JSONObject config, HttpURLConnection connection, String requestId) {
        Logger.infoForced(logTag, STRINGS[1]);

        Logger.log("", config);
        // config must be non-null, as toString is called on it.
        Logger.debugForced(logTag, STRINGS[0] + config.toString());

        // Handing the work to the scheduler keeps processing the response off this call.
        TaskScheduler.post(new ConfigResultTask(this, config, connection, requestId));
    }

    /**
     * Determines the retry timeout: the configured override, else the foreground or
     * background timeout of the stored settings, and applies it to the upload store.
     *
     * @return long timeout to set
     */
    public long resolveTimeout() {
        int mode = ConfigRecord.mode;
        long timeout;

        synchronized (dataStore) {
            choose: {
                // In mode 0 the override wins; otherwise the stored settings decide and overwrite
                // it.
                if (overrideTimeout != null) {
                    timeout = overrideTimeout.longValue();
                    if (mode == 0) {
                        break choose;
                    }
                }
                // In mode 0 an active app uses the foreground timeout; in any other mode, or when
                // inactive, the background timeout is used.
                if (isLifecycleActive()) {
                    timeout = dataStore.getSettings().getForegroundTimeout();
                    if (mode != 0) {
                        timeout = dataStore.getSettings().getBackgroundTimeout();
                    }
                } else {
                    timeout = dataStore.getSettings().getBackgroundTimeout();
                }
            }

            // Set while the data store is still locked, so the interval matches the settings just
            // read.
            syncRequest.setInterval(timeout);
        }

        return timeout;
    }

    private void logResponse(HttpURLConnection connection) {
        // The default message shows whether there was a connection to read at all.
        String responseMessage = connection == null ? STRINGS[8] : STRINGS[7];

        int responseCode = 0;
        // An IOException is ignored, keeping the code and message read so far; code 0 means it was
        // never read.
        try { if (connection != null) { responseCode = connection.getResponseCode(); responseMessage = connection.getResponseMessage(); } } catch (IOException e) { }
        Logger.infoForced(logTag, STRINGS[6] + responseCode + " " + responseMessage);
    }

    /**
     * Pushes the session state of the settings.
     */
    final void reset() {
        Logger.info(logTag, STRINGS[17]);
        experimentManager.pushSessionState();
    }

    final void logStatus() {
      Logger.info(logTag, STRINGS[32]);
    }

    /******************************************************
     * Lifecycle.
     */

    private void attachListener(AppLifecycleSource listener) {
        if (listener != null) {
            listener.addListener(this);
        }
    }

    /**
     * Treats the app as active when no lifecycle listener is available.
     */
    private boolean isLifecycleActive() {
        if (lifecycleListener != null) {
            return lifecycleListener.isActive();
        } else {
            // Without a listener, timeouts use the foreground value and checkTargets treats the
            // app as active.
            return true;
        }
    }

    @Override
    public void onBackground() {
        // Each lifecycle change recomputes the timeout, so the upload interval follows foreground
        // and background state.
        resolveTimeout();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resolveTimeout();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resolveTimeout();
    }

    // Accessors used by the helper classes
    static void callShutdown(boolean isPause) {
        // Package-level entry to the private static shutdown for helper classes.
        shutdown(isPause);
    }

    static void callLogResponse(SdkManager manager, HttpURLConnection connection) {
        // Package-level entry to the private logResponse for a given manager.
        manager.logResponse(connection);
    }
}
