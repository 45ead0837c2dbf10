package com.apptimize;

/**
 * The engine as its upload channel (Reporter) and the facade see it: it uploads what is pending,
 * and it shuts down. ExperimentManager implements it.
 */
interface UploadSource {
    void sendPendingRequests();

    void shutdown();
}
