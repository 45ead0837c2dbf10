package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the targeting reads beside the user's attributes: its clock and the user's tag sets (the named sets of
 * strings that list conditions test; none is set in this build). A configuration passes its record unchanged;
 * its listeners are run when the tag sets change.
 */
class TagSetStore implements Preprocessor {
    private final Counters store;
    private final Map<String, Set<String>> tagSets = new HashMap<String, Set<String>>();
    /**
     * Copy-on-write, so a listener can be added while the others are being run.
     */
    private final List<ReconfigListener> listeners = new CopyOnWriteArrayList<ReconfigListener>();

    TagSetStore(Counters store) {
        this.store = store;
    }

    Counters getStore() {
        return store;
    }

    /**
     * A copy of the map, so callers can't change this one; the sets inside are shared, not copied.
     */
    synchronized Map<String, Set<String>> getTagSets() {
        return new HashMap<String, Set<String>>(tagSets);
    }

    void addListener(ReconfigListener listener) {
        listeners.add(listener);
    }

    /**
     * The record is this same object, not a copy.
     */
    Preprocessor getRecord() {
        return this;
    }

    @Override
    public void preprocess(ConfigNode config, Flags next) {
        // Runs the next step at once and leaves the configuration unchanged.
        next.run();
    }
}
