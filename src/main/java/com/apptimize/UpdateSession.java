package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Posts this device's GUID to the server; the server's answer confirms the session.
 */
class UpdateSession {
    static final String TAG = UpdateSession.class.getSimpleName();

    /**
     * Atomic, so it can be read and set from different threads.
     */
    final AtomicBoolean confirmed = new AtomicBoolean(false);

    /** Posts the GUID through the client in the background. */
    void submit(ApiClient apiClient, String guid) {
        new GuidSubmitTask(this, apiClient, guid).run();
    }
}
