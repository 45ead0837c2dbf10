package com.apptimize;

/**
 * Holds the SDK's shared services for the parts that need them.
 */
class SdkContext {
    static boolean branchFlag;

    private final EventBus eventReporter = new EventBus();
    private final Counters timings = new Counters();
    private final StorageService storage = new StorageService();

    EventBus getEventReporter() {
        return eventReporter;
    }

    Counters getTimings() {
        return timings;
    }

    StorageService getStorage() {
        return storage;
    }
}
