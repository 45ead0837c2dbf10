package com.apptimize;

/**
 * What the Service answers a client: whether its focus request was granted, and that every process pauses.
 */
interface ServiceCallback {
    void onFocusResult(boolean granted);

    void onPause();
}
