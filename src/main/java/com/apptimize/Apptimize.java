package com.apptimize;

/**
 * The SDK's public entry point for the host app.
 */
public class Apptimize {
    static boolean D;
    static boolean controlFlag;
    // The running SDK's engine: the start sets it; a remote opt-out shuts it down
    static volatile UploadSource engine;

    // The cache store is off on this device; the SDK runs without it
    static void onCacheStoreDisabled(String reason) {
        Logger.warningForced(Apptimize.class.getSimpleName(), reason);
    }

    // The server opted this device out: the running SDK stops
    static void onRemoteOptOut() {
        UploadSource running = engine;
        if (running != null) {
            running.shutdown();
        }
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
