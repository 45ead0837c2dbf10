package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's exposures to the tests, by id: when the user first and last ran each one, and in which version (a run
 * is new once per version). A new state of the user drops the ids that it no longer enrolls.
 */
class ExposureLimiter {
    private final Counters clock;
    private final Map<Long, Integer> versions = new HashMap<Long, Integer>();
    private final Map<Long, Long> firstExposures = new HashMap<Long, Long>();
    private final Map<Long, Long> lastExposures = new HashMap<Long, Long>();

    ExposureLimiter(Counters clock) {
        this.clock = clock;
    }

    synchronized boolean recordExposure(long id, int version) {
        long now = clock.now();
        lastExposures.put(id, now);
        // The first exposure is kept once it is set. The last exposure is overwritten on every
        // call.
        if (!firstExposures.containsKey(id)) {
            firstExposures.put(id, now);
        }
        Integer previous = versions.put(id, version);
        // True for an id's first run and whenever the version differs from the last one recorded.
        // For example, version 3 and then 3 again gives true, then false.
        return previous == null || previous != version;
    }

    synchronized Map<Long, Long> getLastExposures() {
        // A copy, so callers cannot change the map and do not see later exposures.
        return new HashMap<Long, Long>(lastExposures);
    }

    synchronized Long getFirstExposure(Long id) {
        return firstExposures.get(id);
    }

    synchronized boolean hasParticipated(Long id) {
        return lastExposures.containsKey(id);
    }

    synchronized void update(Target target) {
        // All three maps keep only the ids that the target still enrolls.
        versions.keySet().retainAll(target.getExperimentIds());
        firstExposures.keySet().retainAll(target.getExperimentIds());
        lastExposures.keySet().retainAll(target.getExperimentIds());
    }
}
