/*
 * Carries the inputs that targeting rules read, in final fields. The public constructor sets time
 * and sequence number to 0, and each with method returns a copy in which only one field differs,
 * so time, revision and sequence number change only by taking such a copy.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the targeting rules are evaluated against: the server's values, the user's attributes and data, the flag
 * values, the custom attribute maps, the tag sets, the user id, the config revision, the time and the sequence number.
 */
class TargetingEnvironment {
    private final ValueProvider valueProvider;
    private final Map<String, Object> attributes;
    private final Map<String, Object> data;
    private final Map<String, Boolean> flags;
    /**
     * flags, customAttributes, revision, time and sequenceNumber have no getters in this class;
     * the with methods carry them from copy to copy.
     */
    private final List<Map<String, Object>> customAttributes;
    private final Map<String, Set<String>> tagSets;
    private final int userId;
    private final int revision;
    private final long time;
    private final int sequenceNumber;

    /**
     * The maps and list are kept as given, not copied, so changes the caller makes to them later
     * show through this instance and every copy made from it.
     */
    TargetingEnvironment(ValueProvider valueProvider, Map<String, Object> attributes, Map<String, Object> data,
                 Map<String, Boolean> flags, List<Map<String, Object>> customAttributes,
                 Map<String, Set<String>> tagSets, int userId, int revision) {
        this(valueProvider, attributes, data, flags, customAttributes, tagSets, userId, revision, 0L, 0);
    }

    private TargetingEnvironment(ValueProvider valueProvider, Map<String, Object> attributes, Map<String, Object> data,
                         Map<String, Boolean> flags, List<Map<String, Object>> customAttributes,
                         Map<String, Set<String>> tagSets, int userId, int revision, long time, int sequenceNumber) {
        this.valueProvider = valueProvider;
        this.attributes = attributes;
        this.data = data;
        this.flags = flags;
        this.customAttributes = customAttributes;
        this.tagSets = tagSets;
        this.userId = userId;
        this.revision = revision;
        this.time = time;
        this.sequenceNumber = sequenceNumber;
    }

    ValueProvider getValueProvider() {
        return valueProvider;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    Map<String, Object> getData() {
        return data;
    }

    Map<String, Set<String>> getTagSets() {
        return tagSets;
    }

    int getUserId() {
        return userId;
    }

    TargetingEnvironment withAttributes(Map<String, ?> attributes) {
        // Only attributes is copied, into a new HashMap, so the caller's map can change afterwards
        // without effect here; a null map throws NullPointerException. Every other field is shared
        // with this instance.
        return new TargetingEnvironment(valueProvider, new HashMap<String, Object>(attributes), data, flags, customAttributes,
                tagSets, userId, revision, time, sequenceNumber);
    }

    TargetingEnvironment withTime(long time) {
        return new TargetingEnvironment(valueProvider, attributes, data, flags, customAttributes, tagSets, userId, revision,
                time, sequenceNumber);
    }

    TargetingEnvironment withRevision(int revision) {
        return new TargetingEnvironment(valueProvider, attributes, data, flags, customAttributes, tagSets, userId, revision,
                time, sequenceNumber);
    }

    TargetingEnvironment withSequenceNumber(int sequenceNumber) {
        return new TargetingEnvironment(valueProvider, attributes, data, flags, customAttributes, tagSets, userId, revision,
                time, sequenceNumber);
    }
}
