package com.apptimize;

/**
 * Holds the SDK's shared services for the parts that need them.
 */
class SdkContext {
    static boolean branchFlag;

    private final EventBus eventReporter = new EventBus();
    private final Counters timings = new Counters();
    private final SchedulerFactory timeSource = new SchedulerFactory();
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads without a lock.
     */
    private volatile String appVersion;
    private volatile NetworkStatusChecker scheduler;
    private volatile DataStore dataStore;

    SdkContext() {
        // The timers count into the same Counters that getTimings returns.
        timeSource.setCounters(timings);
    }

    EventBus getEventReporter() {
        return eventReporter;
    }

    // The log of the hook backend: the same reporter
    EventBus getLog() {
        return eventReporter;
    }

    // The host app's version, as the start read it (null before that)
    String getAppVersion() {
        return appVersion;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    Counters getTimings() {
        return timings;
    }

    // The serialized worker: the one thread of the SDK's storage work
    TaskScheduler getStorage() {
        // Not held by this context: every caller gets the one shared instance.
        return TaskScheduler.getInstance();
    }

    // The timers and the runners on the SDK's clock
    SchedulerFactory getTimeSource() {
        return timeSource;
    }

    // The network gate, as the start set it (null before that)
    NetworkStatusChecker getScheduler() {
        return scheduler;
    }

    void setScheduler(NetworkStatusChecker scheduler) {
        this.scheduler = scheduler;
    }

    // The SDK's server settings, from the data store that the start set (null before that)
    SdkSettings getSettings() {
        // Read once into a local, so a concurrent setDataStore cannot change it between the null
        // check and the call.
        DataStore store = dataStore;
        return store != null ? store.getSettings() : null;
    }

    void setDataStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }
}
