/*
 * Holds an immutable snapshot of targeting state: a stored config plus read-only copies of
 * experiment, variant and version maps, experiment ids, keys and records. The static reconcile
 * compares two snapshots and tells a listener which variants were left and which were joined. Ids
 * become Variant objects through the config's node, but only when that node is a V4Config.
 * getExperimentsById and getCollectedKeys both go through getExperimentData for this, so a missing
 * or non-V4 config makes them return empty results.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Target {
    public static final String className = Target.class.getSimpleName();

    private final StoredConfig config;
    private final Map<String, VariableState> experimentsByName;
    private final Map<String, VariableState> variantsByName;
    private final Map<String, Long> versionsByKey;
    private final Set<Long> experimentIds;
    private final Set<String> keys;
    private final List<ListItem> records;

    public Target(StoredConfig config,
                  Map<String, VariableState> experimentsByName,
                  Map<String, VariableState> variantsByName,
                  Map<String, Long> versionsByKey,
                  Set<Long> experimentIds,
                  Set<String> keys,
                  List<ListItem> records) {
        // Each collection is copied and wrapped as unmodifiable, so the getters return read-only
        // snapshots that later changes to the caller's collections cannot alter.
        this.config = config;
        this.experimentsByName = Collections.unmodifiableMap(new HashMap<>(experimentsByName));
        this.variantsByName = Collections.unmodifiableMap(new HashMap<>(variantsByName));
        this.versionsByKey = Collections.unmodifiableMap(new HashMap<>(versionsByKey));
        this.experimentIds = Collections.unmodifiableSet(new HashSet<>(experimentIds));
        this.keys = Collections.unmodifiableSet(new HashSet<>(keys));
        this.records = Collections.unmodifiableList(new ArrayList<>(records));
        Logger.log("", this.records);
        if (config == null || experimentsByName == null || variantsByName == null || versionsByKey == null
                || experimentIds == null || keys == null) {
            throw new NullPointerException();
        }
    }

    public List<ListItem> getRecords() {
        Logger.log("");
        return records;
    }

    public StoredConfig getConfig() {
        return config;
    }

    public Map<String, VariableState> getExperimentsByName() {
        return experimentsByName;
    }

    public Map<String, VariableState> getVariantsByName() {
        return variantsByName;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public Map<String, Long> getVersionsByKey() {
        return versionsByKey;
    }

    public Set<Long> getExperimentIds() {
        return experimentIds;
    }

    // Reports unenrollments for previously enrolled variants and enrollments for newly enrolled ones.
    public static void reconcile(Target previous, Target current,
                                 ReconcileListener listener) {
        // With no listener there is nobody to notify, so no comparison is done.
        if (listener == null) {
            return;
        }

        // The previous snapshot's experiment id set is resolved below as variant ids. A null
        // previous leaves it empty, so every current variant is reported as a new enrollment.
        Set<Long> oldVariantIds = new HashSet<>();
        if (previous != null) {
            oldVariantIds.addAll(previous.getExperimentIds());
        }

        Set<Long> newVariantIds = new HashSet<>();
        Set<Long> newTestIds = new HashSet<>();
        // These are the tests present anywhere in the current V4 config, enrolled or not. With a
        // null current or non-V4 config this stays empty, so every old variant is reported as
        // stopped.
        Set<Long> liveTestIds = new HashSet<>();

        if (current != null) {
            newVariantIds.addAll(current.getExperimentIds());

            V4Config experiment = current.getExperimentData();
            if (experiment != null) {
                for (Variant variant : experiment.collectVariants()) {
                    liveTestIds.add(variant.getTestId());
                }
            }
        }

        // Each side is resolved against its own config, so an old id that previous's config cannot
        // find is dropped and produces no event.
        List<Variant> oldVariants = previous != null ? previous.getExperimentsById(oldVariantIds) : new ArrayList<>();
        Set<String> newWinnerKeys = current != null ? current.getCollectedKeys() : new HashSet<>();
        List<Variant> newVariants = current != null ? current.getExperimentsById(newVariantIds) : new ArrayList<>();

        for (Variant variant : newVariants) {
            newTestIds.add(variant.getTestId());
        }

        Set<Long> variantChanges = new HashSet<>();

        for (Variant variant : oldVariants) {
            Apptimize.UnenrollmentReason reason = null;

            // The checks run in a fixed order: winner first, then stopped, then variant change,
            // then other. Example: old variant 7 of test 1, with current enrolling variant 8 of
            // test 1 and test 1 still live, gives VARIANT_CHANGED and records test 1.
            if (newWinnerKeys.contains(variant.getTestKey())) {
                reason = Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED;
            } else if (!liveTestIds.contains(variant.getTestId())) {
                reason = Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED;
            } else if (newTestIds.contains(variant.getTestId())) {
                // If the same test is still enrolled with the same variant, reason stays null and
                // nothing is reported.
                if (!newVariantIds.contains(variant.getVariantId())) {
                    reason = Apptimize.UnenrollmentReason.VARIANT_CHANGED;
                    variantChanges.add(variant.getTestId());
                }
            } else {
                // The test is still live but the current snapshot has no enrolled variant for it.
                reason = Apptimize.UnenrollmentReason.OTHER;
            }

            if (reason != null) {
                listener.onUnenrolled(variant, reason);
            }
        }

        Set<Long> oldTestIds = new HashSet<>();

        for (Variant variant : oldVariants) {
            oldTestIds.add(variant.getTestId());
        }

        for (Variant variant : newVariants) {
            // A new variant is reported when its test had no old variant, or when its test was
            // marked as changed. In the example above, variant 8 is enrolled even though test 1
            // appears in oldTestIds.
            if (!oldTestIds.contains(variant.getTestId()) || variantChanges.contains(variant.getTestId())) {
                listener.onEnrolled(variant);
            }
        }
    }

    /**
     * Returns the config's node only when it is a V4Config. Otherwise, and when the config is
     * null, it returns null.
     */
    public V4Config getExperimentData() {
        StoredConfig config = getConfig();
        if (config == null) {
            return null;
        }
        ConfigNode configNode = config.getNode();
        if (!(configNode instanceof V4Config)) {
            return null;
        }
        return (V4Config) configNode;
    }

    /**
     * Looks up each id with findVariant and skips ids that find nothing. A null id set or a non-V4
     * config gives an empty list, and the order follows the set's iteration order.
     */
    public List<Variant> getExperimentsById(Set<Long> variantIds) {
        List<Variant> out = new ArrayList<>();
        if (variantIds != null) {
            V4Config experiment = getExperimentData();
            if (experiment != null) {
                for (long id : variantIds) {
                    Variant variant = experiment.findVariant(id);
                    if (variant != null) {
                        out.add(variant);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Gathers the key of every condition with at least one entity equal, by Collection.contains,
     * to one of the variantsByName values. reconcile matches these keys against old variants' test
     * keys to detect selected winners.
     */
    public Set<String> getCollectedKeys() {
        Set<String> out = new HashSet<>();

        V4Config experiment = getExperimentData();
        if (experiment == null) {
            return out;
        }

        Collection<VariableState> enrolledEntities = getVariantsByName().values();

        for (ConditionSpec conditionSpec : experiment.getConditions()) {
            if (conditionSpec.getEntities() != null) {
                for (ConfigRecord entity : conditionSpec.getEntities()) {
                    if (enrolledEntities.contains(entity)) {
                        out.add(conditionSpec.getKey());
                        // A single matching entity is enough, so the loop stops scanning this
                        // condition's entities.
                        break;
                    }
                }
            }
        }

        return out;
    }

}
