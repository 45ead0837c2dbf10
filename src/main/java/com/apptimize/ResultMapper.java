/*
 * Converts raw experiment variant rows into Variant-based UpdateEntry results and typed config
 * records. buildResult wraps buildRecord, which relies on convertValues to turn the row into
 * records according to its concrete row type. A null from convertValues propagates up as a null
 * result, and the collect methods then skip that row. extractMatches applies the same conversion
 * to the control variant of each named rule in a RuleSet.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultMapper {

    /**
     * Stores the converted entry under the row's id, replacing any earlier entry with that id; a
     * row that fails conversion leaves the map unchanged.
     */
    public static void collectById(RawEntry result, Map<Long, UpdateEntry> targetById) {
        long id = result.row.getId();
        UpdateEntry converted = buildResult(result);
        if (converted == null) {
            return;
        }
        targetById.put(id, converted);
    }

    /**
     * Both maps are keyed by the first record's key, not by rowResult.name. They are written only
     * when that first record is a TestRequest; other record types and empty value lists are
     * ignored.
     */
    public static void collectByName(RawEntry rowResult, Map<String, TestRequest> targetByName, Map<String, Long> targetId) {
        String name = rowResult.name;
        long id = rowResult.row.getId();
        UpdateEntry converted = buildResult(rowResult);
        if (converted == null || converted.variant.getValues().isEmpty()) {
            return;
        }
        ConfigRecord first = converted.variant.getValues().get(0);

        if (first instanceof TestRequest) {
            TestRequest value = (TestRequest) first;
            targetByName.put(value.getKey(), value);
            targetId.put(value.getKey(), id);
        }
    }

    /**
     * Returns null when the row's value cannot be converted, so callers must check for null.
     */
    public static UpdateEntry buildResult(RawEntry rowResult) {
        Variant record = buildRecord(rowResult.row, rowResult.name);
        if (record == null) {
            return null;
        }
        return new UpdateEntry(record, rowResult.extras);
    }

    private static Variant buildRecord(ExperimentVariant row, String name) {
        long id = row.getId();
        // The action id is derived from the row id as text, so a row with id 42 gets an action id
        // ending in "42".
        String actionId = "" + String.valueOf(id);
        List<ConfigRecord> values = convertValues(row, name);
        if (values == null) {
            return null;
        }
        // Every variant built here has no targeting, an empty action list and 1 for both trailing
        // integer arguments.
        return new Variant(TargetingSpec.NONE, ActionList.EMPTY, id, null, name, null, actionId, values, null, 1, 1);
    }

    /**
     * Boolean rows always yield one record. String, integer and double rows yield null when their
     * value is null. JSON rows yield one record per item across all entries, which may be an empty
     * list. Any other row type throws IllegalArgumentException.
     */
    public static List<ConfigRecord> convertValues(ExperimentVariant row, String name) {
        if (row instanceof BooleanActionRow) {
            BooleanActionRow booleanRow = (BooleanActionRow) row;
            return Collections.<ConfigRecord>singletonList(new TestRequest(name, booleanRow.getValue(), false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof StringActionRow) {
            String stringValue = ((StringActionRow) row).getValue();
            if (stringValue == null) {
                return null;
            }
            return Collections.<ConfigRecord>singletonList(new StringSetting(name, stringValue, false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof IntegerActionRow) {
            Integer integerValue = ((IntegerActionRow) row).getValue();
            if (integerValue == null) {
                return null;
            }
            return Collections.<ConfigRecord>singletonList(new IndexedRecord(name, integerValue, false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof DoubleActionRow) {
            Double realValue = ((DoubleActionRow) row).getValue();
            if (realValue == null) {
                return null;
            }
            return Collections.<ConfigRecord>singletonList(new DoubleSetting(name, realValue, false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof JsonActionRow) {
            JsonActionRow jsonRow = (JsonActionRow) row;
            List<ConfigRecord> result = new ArrayList<ConfigRecord>();
            // Items are flattened in entry order, so two entries with 2 and 3 items give a list of
            // 5 records.
            for (JsonEntry entry : jsonRow.getValues()) {
                for (ListItem projection : entry.content.items) {
                    result.add(
                            new ListRecord(projection, TargetingSpec.NONE, ActionList.EMPTY));
                }
            }
            return result;
        } else {
            throw new IllegalArgumentException("");
        }
    }

    /**
     * Returns an empty map when the node is not a RuleSet. Otherwise it returns one TestRequest
     * for each matching rule whose control converts to one, keyed by that request's key; a later
     * rule overwrites an earlier one that shares the key.
     */
    public static Map<String, TestRequest> extractMatches(StoredConfig experiment, Set<String> expectedNames) {
        Map<String, TestRequest> results = new HashMap<String, TestRequest>();
        if (experiment.getNode() instanceof RuleSet) {
            for (Experiment stage : ((RuleSet) experiment.getNode()).getRules()) {
                if (!expectedNames.contains(stage.getExperimentName())) {
                    continue;
                }
                // Rules without a control variant contribute nothing.
                ExperimentVariant control = stage.getControl();
                if (control != null) {
                    List<ConfigRecord> values = convertValues(control, stage.getExperimentName());
                    // Rows without a usable value are skipped like non code block settings
                    ConfigRecord setting = (values == null || values.isEmpty()) ? null : values.get(0);
                    if (setting != null && setting instanceof TestRequest) {
                        TestRequest codeBlock = (TestRequest) setting;
                        results.put(codeBlock.getKey(), codeBlock);
                    }
                }
            }
        }
        return results;
    }

}
