package com.apptimize;

/**
 * This device's part of the configuration (CheckpointStore's LifecycleTracker): the behaviour settings that the
 * last merge of the configuration built for it.
 */
class DeviceIdProvider {
    /**
     * Volatile so that the last settings tracked are seen on every thread.
     */
    private volatile Settings settings = Settings.DEFAULT;

    void track(Settings settings) {
        this.settings = settings;
    }

    // This device as a number, for the targeting rules
    int getDeviceId() {
        // A hash, so it may be negative and two devices may share it.
        return DeviceId.get().hashCode();
    }
}
