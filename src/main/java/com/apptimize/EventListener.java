package com.apptimize;

import java.util.Map;

/**
 * Told of the events that the engine tracks and of the tests the user takes part in.
 */
interface EventListener {
    /**
     * Called with the id of a test the user takes part in.
     */
    void onParticipation(long id);

    /**
     * Called for each tracked event, with its source and attributes.
     */
    void onEvent(String name, EventSource source, Map<String, Object> attributes);
}
