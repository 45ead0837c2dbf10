package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audiences of the configuration as this user's flags (CheckpointStore's AttributeProvider): each merge
 * evaluates every audience with the flags it gave before, keeps the results as the flags, and gives the user's
 * attributes with the results beside them to the targeting rules.
 */
class FlagStore {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();
    private Map<String, Object> attributes = new HashMap<String, Object>();

    synchronized void update(List<AudienceRule> audiences, TargetingEnvironment environment) {
        Map<String, Object> values = new HashMap<String, Object>(environment.getAttributes());
        for (AudienceRule audience : audiences) {
            // Each audience sees the flags as they stand: results from this merge for audiences
            // earlier in the list, and from the previous merge for later ones.
            Boolean member = audience.evaluate(environment, flags);
            flags.put(audience.getName(), member);
            values.put(audience.getName(), member);
        }
        // Replaced as a whole, so a map handed out earlier is never changed by a later merge.
        attributes = values;
    }

    synchronized Map<String, Object> getAttributes() {
        return attributes;
    }

    synchronized Map<String, Boolean> getFlags() {
        return new HashMap<String, Boolean>(flags);
    }
}
