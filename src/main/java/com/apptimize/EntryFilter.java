/*
 * Visitor that writes matching ConfigRecord nodes into collections owned by the caller.
 * VariableState records go into the entries map keyed by getKey, with the tracker's condition
 * timestamp stored under the same key in timestamps, and ListRecord items are appended to
 * collected. visit(ConditionSpec) only logs according to policy flags, and visit(ConfigRecord)
 * records only when the tracker holds a result. setPolicy and setTracker must both run before
 * traversal, because policy and tracker start null and are dereferenced without checks.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Records variable states and list items while the tracking policy allows it.
 */
class EntryFilter extends AcceptAllFilter {
    /**
     * Written in place; a later VariableState with the same key replaces the earlier one.
     */
    private final Map<String, VariableState> entries;
    private final Map<String, Long> timestamps;
    private final List<ListItem> collected;
    private final SdkContext config;

    private EnvironmentSelector policy;
    private PassthroughConditionSpecMapper tracker;

    public EntryFilter(Map<String, VariableState> entries, Map<String, Long> timestamps,
                       List<ListItem> collected, SdkContext config) {
        this.entries = entries;
        this.timestamps = timestamps;
        this.collected = collected;
        this.config = config;
    }

    @Override
    public boolean visit(ConditionSpec rule) {
        // The two checks are independent, so one condition can produce both log lines; the method
        // returns true in every case.
        if (!policy.isRecording() && !policy.isSampling()) {
            Logger.verboseForced(LogTags.TAG, strings[6] + rule.getLabel());
        }
        if (!policy.isRestricted()) {
            Logger.verboseForced(LogTags.TAG, strings[5] + rule.getLabel());
        }
        return true;
    }

    @Override
    public boolean visit(ConfigRecord build) {
        // A null result skips recording entirely.
        if (tracker.getResult() != null) {
            recordEntry(tracker.getResult(), build);
        }
        return true;
    }

    private void recordEntry(ConditionSpec rule, ConfigRecord build) {
        int guard = ControlFlags.loopGuard;
        // A restricted policy takes priority: nothing is stored and nothing is logged.
        if (policy.isRestricted()) { return; }
        if (!policy.isRecording() && !policy.isSampling()) {
            Logger.verboseForced(LogTags.TAG, strings[3] + rule.getLabel());
            return;
        }

        if (build instanceof VariableState) {
            VariableState updateState = (VariableState)build;
            String variableKey = updateState.getKey();
            logged: {
                // A key that is already present only triggers a debug message, which differs when
                // the new state is a TestRequest; the put below still overwrites the entry.
                if (entries.containsKey(variableKey)) {
                    if (updateState instanceof TestRequest) {
                        Logger.debugForced(LogTags.TAG, strings[0] + ConfigRecord.formatKey(variableKey) + strings[2]);
                        // With loopGuard at zero, the TestRequest case leaves the labeled block
                        // and skips the second message.
                        if (guard == 0)
                            break logged;
                    }
                    Logger.debugForced(LogTags.TAG, strings[1] + ConfigRecord.formatKey(variableKey) + strings[4]);
                }
            }
            // Overwrite existing entry
            entries.put(variableKey, updateState);
            // The timestamp comes from the tracker's ConditionSpec, not from the record itself.
            timestamps.put(variableKey, rule.getTimestamp());
            // With loopGuard at zero, a VariableState ends here and is not also checked as a
            // ListRecord.
            if (guard == 0)
                return;
        }

        if (build instanceof ListRecord) {
            final ListRecord observedRecord = (ListRecord)build;
            // Only the item is kept, not the ListRecord that wraps it.
            collected.add(observedRecord.getItem());
        }
    }

    /**
     * Static setter that returns its argument so it can be used inline; it must run before any
     * ConfigRecord is visited.
     */
    static PassthroughConditionSpecMapper setTracker(EntryFilter filter, PassthroughConditionSpecMapper tracker) {
        filter.tracker = tracker;
        return tracker;
    }

    static EnvironmentSelector setPolicy(EntryFilter filter, EnvironmentSelector policy) {
        filter.policy = policy;
        return policy;
    }

    /**
     * Log message fragments, filled by the static initializer through decode.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // XORs each char with a repeating five-value key
    private static String decode(String value) {
        char[] masks = value.toCharArray();
        for (int index = 0; index < masks.length; index++) {
            int rot;
            switch (index % 5) {
                case 0:
                    rot = 31;
                    break;
                case 1:
                    rot = 20;
                    break;
                case 2:
                    rot = 77;
                    break;
                case 3:
                    rot = 70;
                    break;
                default:
                    rot = 102;
                    break;
            }
            // XOR is its own inverse, so the same five-value pattern both encodes and decodes.
            masks[index] = (char) (masks[index] ^ rot);
        }
        return new String(masks).intern();
    }
}
