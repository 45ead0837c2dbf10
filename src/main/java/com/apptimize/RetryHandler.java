package com.apptimize;

/**
 * The SDK manager's periodic sync: it refreshes the ready state, resets stale settings, and uploads what is
 * pending while the network may be used.
 */
class RetryHandler extends Flags {
    final SdkManager outer;
    final SdkContext sdk;

    RetryHandler(SdkManager outer, SdkContext sdk) {
        this.outer = outer;
        this.sdk = sdk;
    }

    @Override
    public void run() {
        outer.logStatus();
        outer.checkReady();
        outer.cleanupExpired();
        // Logging, readiness and cleanup run on every tick; only the upload is skipped while
        // offline.
        if (!sdk.getScheduler().isOffline()) {
            outer.experimentManager.sendPendingRequests();
        }
    }
}
