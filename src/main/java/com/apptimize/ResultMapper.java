package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultMapper {

    public static void collectById(RowResult result, Map<Long, ConvertedResult> targetById) {
        long id = result.row.getId();
        ConvertedResult converted = buildResult(result);
        if (converted == null) {
            return;
        }
        targetById.put(id, converted);
    }

    public static void collectByName(RowResult rowResult, Map<String, CodeBlockSetting> targetByName, Map<String, Long> targetId) {
        String name = rowResult.name;
        long id = rowResult.row.getId();
        ConvertedResult converted = buildResult(rowResult);
        if (converted == null || converted.variant.getValues().isEmpty()) {
            return;
        }
        ActionSetting first = converted.variant.getValues().get(0);

        if (first instanceof CodeBlockSetting) {
            CodeBlockSetting value = (CodeBlockSetting) first;
            targetByName.put(value.getName(), value);
            targetId.put(value.getName(), id);
        }
    }

    public static ConvertedResult buildResult(RowResult rowResult) {
        Variant record = buildRecord(rowResult.row, rowResult.name);
        if (record == null) {
            return null;
        }
        return new ConvertedResult(record, rowResult.extras);
    }

    private static Variant buildRecord(ActionRow row, String name) {
        long id = row.getId();
        String actionId = "" + String.valueOf(id);
        List<ActionSetting> values = convertValues(row, name);
        if (values == null) {
            return null;
        }
        return new Variant(TargetingSpec.NONE, ActionList.EMPTY, id, null, name, null, actionId, values, null, 1, 1);
    }

    public static List<ActionSetting> convertValues(ActionRow row, String name) {
        if (row instanceof BooleanActionRow) {
            BooleanActionRow booleanDvcRow = (BooleanActionRow) row;
            return Collections.<ActionSetting>singletonList(new TestRequest(name, booleanDvcRow.getValue(), false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof StringActionRow) {
            String stringValue = ((StringActionRow) row).getValue();
            if (stringValue == null) {
                return null;
            }
            return Collections.<ActionSetting>singletonList(new StringSetting(name, stringValue, false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof IntegerActionRow) {
            Integer integerValue = ((IntegerActionRow) row).getValue();
            if (integerValue == null) {
                return null;
            }
            return Collections.<ActionSetting>singletonList(new IntegerSetting(name, integerValue, false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof DoubleActionRow) {
            Double realValue = ((DoubleActionRow) row).getValue();
            if (realValue == null) {
                return null;
            }
            return Collections.<ActionSetting>singletonList(new DoubleSetting(name, realValue, false, TargetingSpec.NONE, ActionList.EMPTY));
        } else if (row instanceof JsonActionRow) {
            JsonActionRow jsonRow = (JsonActionRow) row;
            List<ActionSetting> result = new ArrayList<ActionSetting>();
            for (JsonEntry entry : jsonRow.getValues()) {
                for (Projection projection : entry.content.items) {
                    result.add(
                            new ListRecord(projection, TargetingSpec.NONE, ActionList.EMPTY));
                }
            }
            return result;
        } else {
            throw new IllegalArgumentException("");
        }
    }

    public static Map<String, CodeBlockSetting> extractMatches(Settings3 experiment, Set<String> expectedNames) {
        Map<String, CodeBlockSetting> results = new HashMap<String, CodeBlockSetting>();
        if (experiment.getDefinition() instanceof RuleSet) {
            for (Experiment stage : ((RuleSet) experiment.getDefinition()).getRules()) {
                if (!expectedNames.contains(stage.getExperimentName())) {
                    continue;
                }
                ActionRow control = stage.getControl();
                if (control != null) {
                    List<ActionSetting> values = convertValues(control, stage.getExperimentName());
                    // Rows without a usable value are skipped like non code block settings
                    ActionSetting setting = (values == null || values.isEmpty()) ? null : values.get(0);
                    if (setting != null && setting instanceof CodeBlockSetting) {
                        CodeBlockSetting codeBlock = (CodeBlockSetting) setting;
                        results.put(codeBlock.getName(), codeBlock);
                    }
                }
            }
        }
        return results;
    }

}
