package com.apptimize;

/**
 * Holds the SDK's shared services for the parts that need them.
 */
class SdkContext {
    static boolean branchFlag;

    private final EventBus eventReporter = new EventBus();
    private final Counters timings = new Counters();
    private final SchedulerFactory timeSource = new SchedulerFactory();
    private volatile String appVersion;

    SdkContext() {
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
        return TaskScheduler.getInstance();
    }

    // The timers and the runners on the SDK's clock
    SchedulerFactory getTimeSource() {
        return timeSource;
    }
}
