package com.apptimize;

/**
 * Holds the SDK's shared services for the parts that need them.
 */
class SdkContext {
    static boolean branchFlag;

    private final EventBus eventReporter = new EventBus();

    EventBus getEventReporter() {
        return eventReporter;
    }
}
