package com.apptimize;

/**
 * A source of the app's activity callbacks, and of the events of the objects that the hooks track.
 */
interface ActivityEventSource {
    void addListener(ActivityLifecycleListener listener);

    /**
     * Hands over a tracked object's listener. The dispatcher keeps it for a tracker set later.
     */
    void onEvent(ActivityListener listener);
}
