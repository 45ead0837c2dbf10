/*
 * Visits the configuration's nodes for one user, filling the caller's collections in place.
 * Variant visits record enrollment and results entries. Config record visits keep variables and
 * list records of the variant that the mapper currently points to. The static setters must supply
 * the mapper and the target filter before the walk starts.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what the variants that this user is enrolled in set: their ids, their results entries (kept from the
 * last results, else new), their variables by key with the id of their variant, and their list records.
 */
class ActionsVisitor extends AcceptAllFilter {
    /**
     * Entries of the previous results, keyed by variant id; this class only reads them.
     */
    private final Map<Long, UpdateEntry> state;
    private final Map<Long, UpdateEntry> buckets;
    private final Set<Long> enrolled;
    private final Map<String, VariableState> variables;
    private final Map<String, Long> testIds;
    private final List<ListItem> records;

    /**
     * Both stay null until the static setters run; a visit before that throws
     * NullPointerException.
     */
    private PassthroughVariantMapper variantMapper;
    private TargetsFilter targets;

    ActionsVisitor(Map<Long, UpdateEntry> state, Map<Long, UpdateEntry> buckets, Set<Long> enrolled,
                   Map<String, VariableState> variables, Map<String, Long> testIds, List<ListItem> records,
                   SdkContext sdk) {
        this.state = state;
        this.buckets = buckets;
        this.enrolled = enrolled;
        this.variables = variables;
        this.testIds = testIds;
        this.records = records;
    }

    @Override
    public boolean visit(Variant variant) {
        if (targets.evaluate()) {
            long id = variant.getVariantId();
            enrolled.add(id);
            UpdateEntry kept = state.get(id);
            // A kept entry carries its metric values over; only a variant missing from state gets
            // a new, empty MetricValues.
            buckets.put(id, kept != null ? kept : new UpdateEntry(variant, new MetricValues()));
        }
        return true;
    }

    @Override
    public boolean visit(ConfigRecord build) {
        Variant current = variantMapper.getResult();
        // A record counts only when a variant is mapped, its targets hold, and that variant's
        // values contain this record.
        if (current != null && targets.evaluate() && current.getValues().contains(build)) {
            if (build instanceof VariableState) {
                String key = ((VariableState) build).getKey();
                variables.put(key, (VariableState) build);
                // A later variable with the same key overwrites both maps, so each key stays
                // paired with its variant's id.
                testIds.put(key, current.getVariantId());
            }
            build.collectItems(records);
        }
        return true;
    }

    static PassthroughVariantMapper setVariantMapper(ActionsVisitor visitor, PassthroughVariantMapper variant) {
        visitor.variantMapper = variant;
        return variant;
    }

    static TargetsFilter setTargets(ActionsVisitor visitor, TargetsFilter targets) {
        visitor.targets = targets;
        return targets;
    }
}
