package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {
    private OperandType operandType;
    private Operand operand;
    private Operator operator;
    private Object value;
    private SdkContext context;


    private static final String[] strings;
    public static int flowFlag = 0;
    private static final Map<Operator, OperandType> OPERATOR_TYPES;
    private static final Pattern VERSION_PART;
    static final String TAG;
    static  {
        String[] stringsLocal = new String[90];
        String encoded = "";
        for(int index = 0; index < stringsLocal.length; ++index) {
            stringsLocal[index] = decode(encoded);
        }
        strings = stringsLocal;
        TAG = Condition.class.getSimpleName();
    }

    // String constants are stored XOR-obfuscated and decoded when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for(int index = 0; index < chars.length; ++index) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private Condition(OperandType operandType, Operand operand, Operator operator, Object value, SdkContext context) {
        this.operandType = operandType;
        this.operand = operand;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    public static Condition fromJson(JSONObject json, SdkContext context) {
        try {
            Operand operand = null;
            String literalValueString = json.optString(strings[58], null);
            if(literalValueString != null) {
                operand = new LiteralOperand(literalValueString);
            }

            String listValueString = json.optString(strings[60], null);
            if(listValueString != null) {
                operand = new ListOperand(listValueString);
            }

            String constantString = json.optString(strings[53], null);
            if(constantString != null) {
                operand = new ConstantOperand(constantString);
            }

            String expressionString = json.optString(strings[67], null);
            if(expressionString != null) {
                operand = new ExpressionOperand(expressionString, context);
            }

            String keyOperandString = json.optString(strings[57], null);
            if(keyOperandString != null) {
                operand = new KeyOperand(keyOperandString);
            }

            Object operandTypeOperand = null;
            Operator operator = parseOperator(json.optString(strings[66]));
            OperandType operandType = operandTypeOf(operator);
            Object value;
            if(operandType == OperandType.GROUP) {
                JSONArray groupConditionsJson = json.optJSONArray(strings[54]);
                if(groupConditionsJson == null) {
                    value = null;
                } else {
                    List<Condition> conditions = new ArrayList<Condition>();

                    for(int i = 0; i != groupConditionsJson.length(); ++i) {
                        try {
                            conditions.add(fromJson(groupConditionsJson.getJSONObject(i), context));
                        } catch (Exception e) {
                            conditions.add(null);
                        }
                    }

                    value = Collections.unmodifiableList(conditions);
                }
            } else if(operandType == OperandType.LIST) {
                JSONArray listConditionsJson = json.optJSONArray(strings[61]);
                if(listConditionsJson == null) {
                    value = null;
                } else {
                    List<Object> primitiveValuesList = new ArrayList<Object>();

                    for(int i = 0; i != listConditionsJson.length(); ++i) {
                        if(listConditionsJson.isNull(i)) {
                            primitiveValuesList.add(null);
                        } else {
                            Object object = listConditionsJson.get(i);
                            if(object instanceof String || object instanceof Number) {
                                primitiveValuesList.add(listConditionsJson.get(i));
                                continue;
                            }

                            primitiveValuesList.add(null);
                        }
                    }

                    value = Collections.unmodifiableList(primitiveValuesList);
                }
            } else if(operandType == OperandType.SET && operator == Operator.INTERSECTS) {
                JSONArray stringsListJson = json.optJSONArray(strings[55]);
                if(stringsListJson == null) {
                    value = null;
                } else {
                    Set<String> stringsList = new HashSet<String>();

                    for(int i = 0; i != stringsListJson.length(); ++i) {
                        if(stringsListJson.isNull(i)) {
                            stringsList.add(null);
                        } else {
                            Object object = stringsListJson.get(i);
                            if(object instanceof String) {
                                stringsList.add((String)stringsListJson.get(i));
                            } else if(object instanceof Integer) {
                                stringsList.add(stringsListJson.get(i).toString());
                            } else if(object instanceof Number) {
                                stringsList.add(stringsListJson.get(i).toString());
                            } else {
                                stringsList.add(null);
                            }
                        }
                    }

                    value = Collections.unmodifiableSet(stringsList);
                }
            } else if(operandType == OperandType.DICTIONARY && operator == Operator.ANY_MATCH) {
                JSONObject dictionaryJson = json.optJSONObject(strings[56]);
                if(dictionaryJson == null) {
                    value = null;
                } else {
                    Map<String, String> dictionary = JsonUtils.toTypedMap(dictionaryJson, String.class);
                    value = Collections.unmodifiableMap(dictionary);
                }
            } else if(operandType == OperandType.SCALAR || operandType == OperandType.PROVIDER) {
                if(!json.isNull(strings['?'])) {
                    Object rawValue = json.get(strings[59]);
                    if(rawValue instanceof String || rawValue instanceof Number) {
                        value = rawValue;
                    } else {
                        value = null;
                    }
                } else {
                    value = null;
                }
            } else {
                Logger.info(TAG, strings['A']);
                value = json.opt(strings[62]);
            }

            if(DeviceId.countNonNull(literalValueString, listValueString, expressionString, operandTypeOperand) > 1) {
                throw new JSONException(strings['@']);
            } else {
                return new Condition(operandType, operand, operator, value, context);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public JSONObject toJson() throws JSONException {
        int flowFlag = Condition.flowFlag;
        JSONObject json = new JSONObject();
        if(this.operand != null) {
            this.operand.writeTo(json);
        }

        json.put(strings['M'], operatorToString(this.operator));
        if(this.value == null) {
            return json;
        } else {
            if(this.operandType == OperandType.GROUP) {
                List<Condition> groupConditions = (List)this.value;
                JSONArray groupConditionsJson = new JSONArray();

                for(Condition condition : groupConditions) {
                    if(condition == null) {
                        groupConditionsJson.put(JSONObject.NULL);
                    } else {
                        groupConditionsJson.put(condition.toJson());
                    }
                    if(flowFlag != 0) {
                        break;
                    }
                }

                json.put(strings['O'], groupConditionsJson);
                return json;
            }

            if(this.operandType == OperandType.LIST) {
                List<Object> valuesList = (List)this.value;
                JSONArray valuesListJson = new JSONArray();

                for(Object value : valuesList) {
                    valuesListJson.put(value);
                    if(flowFlag != 0) {
                        break;
                    }
                }

                json.put(strings[76], valuesListJson);
                return json;
            }

            if(this.operandType == OperandType.SET) {
                Set<String> stringsList = (Set)this.value;
                JSONArray stringsListJson = new JSONArray();

                for(String stringsListEntry : stringsList) {
                    stringsListJson.put(stringsListEntry);
                    if(flowFlag != 0) {
                        break;
                    }
                }

                json.put(strings[81], stringsListJson);
                return json;
            }

            if(this.operandType == OperandType.DICTIONARY && this.operator == Operator.ANY_MATCH) {
                Map<String, Object> dict = (Map)this.value;
                json.put(strings[78], new JSONObject(dict));
            } else {
                json.put(strings[80], this.value);
            }

            return json;
        }
    }

    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException {
        int flowFlag = Condition.flowFlag;
        JSONArray conditionsJson = new JSONArray();

        for(Condition condition : conditions) {
            conditionsJson.put(condition.toJson());
            if(flowFlag != 0) {
                break;
            }
        }

        return conditionsJson;
    }

    public JSONObject toJsonEvaluated(TargetingEnvironment environment) throws JSONException {
        if(this.operandType == OperandType.SCALAR || this.operandType == OperandType.LIST) {
            JSONObject json = this.toJson();
            json.put(strings[40], this.operand == null ? null : this.resolveOperand(environment));
            return json;
        } else {
            return null;
        }
    }

    public static Set<Condition> filterMatching(List<Condition> conditions, TargetingEnvironment environment) {
        int flowFlag = Condition.flowFlag;
        Set<Condition> ret = new HashSet<Condition>();

        for(Condition condition : conditions) {
            Boolean result = condition.evaluate(environment);
            if(result != null && result.booleanValue()) {
                ret.add(condition);
            }
            if(flowFlag != 0) {
                break;
            }
        }

        return ret;
    }

    public static Set<Condition> filterNotMatching(List<Condition> fromConditions, TargetingEnvironment environment) {
        Set<Condition> ret = new HashSet<Condition>(fromConditions);
        Set<Condition> matching = filterMatching(fromConditions, environment);
        ret.removeAll(matching);
        return ret;
    }

    public static JSONArray toJsonArrayEvaluated(Collection<Condition> conditions, TargetingEnvironment environment) throws JSONException {
        int flowFlag = Condition.flowFlag;
        JSONArray conditionsJson = new JSONArray();

        for(Condition condition : conditions) {
            JSONObject conditionJson = condition.toJsonEvaluated(environment);
            if(conditionJson != null) {
                conditionsJson.put(conditionJson);
            }
            if(flowFlag != 0) {
                break;
            }
        }

        return conditionsJson;
    }

    public Boolean evaluate(TargetingEnvironment environment) {
        if(this.operandType == OperandType.INVALID) {
            Logger.info(TAG, strings[74]);
            return null;
        } else {
            Object operandValue;
            if(this.operandType != OperandType.SCALAR && this.operandType != OperandType.LIST && this.operandType != OperandType.DICTIONARY && this.operandType != OperandType.SET) {
                if(this.operandType == OperandType.GROUP) {
                    return this.evaluateGroup(environment);
                } else if(this.operandType == OperandType.PROVIDER) {
                    return this.evaluateProvider(environment.getValueProvider());
                } else {
                    Logger.error(TAG, strings[75] + this.operandType);
                    return null;
                }
            } else {
                if(this.operand == null) {
                    Logger.warningForced(TAG, strings[73]);
                    return null;
                }

                boolean asVersion = this.operand.isVersion(environment);
                operandValue = this.resolveOperand(environment);
                if(operandValue == null) {
                    return null;
                } else if(this.operandType == OperandType.SCALAR) {
                    return this.evaluateAgainst(operandValue, asVersion);
                } else if(this.operandType == OperandType.LIST) {
                    return this.evaluateContains(operandValue, asVersion);
                } else {
                    return this.operandType == OperandType.SET ? this.evaluateIntersects(operandValue) : this.evaluateAnyMatch(operandValue);
                }
            }
        }
    }

    private Boolean evaluateAgainst(Object operand, boolean asVersion) {
        if(this.operandType != OperandType.SCALAR) {
            throw new IllegalStateException();
        } else if(operand == null) {
            Logger.info(TAG, strings[39]);
            return null;
        } else {
            return evaluateValues(operand, this.operator, this.value, asVersion);
        }
    }

    private static Boolean evaluateValues(Object operand, Operator operator, Object value, boolean asVersion) {
        if(operand == null) {
            return null;
        } else {
            if(operand instanceof Number && value instanceof String) {
                try {
                    value = Double.valueOf((String)value);
                } catch (NumberFormatException e) {
                    // Not numeric: compare as given.
                }
            }

            if(operand instanceof String && value instanceof Number) {
                try {
                    operand = Double.valueOf((String)operand);
                } catch (NumberFormatException e) {
                    // Not numeric: compare as given.
                }
            }

            String operandString;
            String valueString;
            if(operand instanceof String) {
                if(value == null) {
                    Logger.warning(TAG, strings[31]);
                    return null;
                } else if(!(value instanceof String)) {
                    operandString = strings[25];
                    valueString = strings[21];
                    Logger.warning(TAG, operandString + value + valueString + value.getClass() + strings[27]);
                    return null;
                } else {
                    return evaluateString((String)operand, operator, (String)value, asVersion);
                }
            } else if(operand instanceof Number) {
                if(value == null) {
                    Logger.warning(TAG, strings[30]);
                    return null;
                } else if(!(value instanceof Number)) {
                    operandString = strings['\u0018'];
                    valueString = strings['\u0017'];
                    Logger.warning(TAG, operandString + value + valueString + value.getClass() + strings['\u001c']);
                    return null;
                } else {
                    return evaluateDouble(((Number)operand).doubleValue(), operator, ((Number)value).doubleValue());
                }
            } else if(operand instanceof Boolean && value == null && operator == Operator.IS_TRUE) {
                return (Boolean)operand;
            } else if(!(operand instanceof Boolean)) {
                return null;
            } else if(!(value instanceof String)) {
                return null;
            } else {
                boolean valueBoolean;
                if(((String)value).equals(strings['\u001a'])) {
                    valueBoolean = true;
                } else if(((String)value).equals(strings['\u001d'])) {
                    valueBoolean = false;
                } else {
                    Logger.warning(TAG, strings['\u0016'] + value);
                    return null;
                }

                return evaluateBoolean(((Boolean)operand).booleanValue(), operator, valueBoolean);
            }
        }
    }

    private static Boolean evaluateBoolean(boolean operand, Operator operator, boolean value) {
        Logger.verboseForced(TAG, strings['\u000f'] + operatorToString(operator) + strings['\u0011'] + operand + strings['\u0010'] + value);
        if(operator == Operator.EQUALS) {
            return Boolean.valueOf(operand == value);
        } else {
            Logger.warning(TAG, strings['\u000e'] + operator);
            return null;
        }
    }

    private static Boolean evaluateDouble(double operand, Operator operator, double value) {
        Logger.verboseForced(TAG, strings['\u0002'] + operatorToString(operator) + strings['\u0000'] + operand + strings['\u0001'] + value);
        double epsilon = 1.0E-8D;
        double difference = operand - value;
        if(operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(difference) < epsilon);
        } else if(operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(difference) > epsilon);
        } else if(operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(difference > epsilon);
        } else if(operator == Operator.GREATER_THAN_OR_EQUAL) {
            return Boolean.valueOf(difference > -epsilon);
        } else if(operator == Operator.LESS_THAN) {
            return Boolean.valueOf(difference < -epsilon);
        } else {
            return operator == Operator.LESS_THAN_OR_EQUAL?Boolean.valueOf(difference < epsilon):null;
        }
    }

    private static Boolean evaluateString(String operand, Operator operator, String value, boolean asVersion) {
        Logger.verboseForced(TAG,strings['W'] + operatorToString(operator) + strings['Y'] + operand + strings['X'] + value);
        if(operator == Operator.MATCHES) {
            return matchesPattern(operand, value);
        } else if(operator == Operator.NOT_MATCHES) {
            Boolean matched = matchesPattern(operand, value);
            if(matched == null) {
                return null;
            } else {
                boolean negated = !matched;
                return Boolean.valueOf(negated);
            }
        } else {
            if(!asVersion) {
                if(operator == Operator.EQUALS) {
                    return Boolean.valueOf(operand.toLowerCase().equals(value.toLowerCase()));
                }

                if(operator == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(!operand.toLowerCase().equals(value.toLowerCase()));
                }
            } else {
                try {
                    if(operator == Operator.EQUALS) {
                        return Boolean.valueOf(compareVersions(operand, value) == 0);
                    }

                    if(operator == Operator.NOT_EQUALS) {
                        return Boolean.valueOf(compareVersions(operand, value) != 0);
                    }

                    if(operator == Operator.GREATER_THAN) {
                        return Boolean.valueOf(compareVersions(operand, value) > 0);
                    }

                    if(operator == Operator.GREATER_THAN_OR_EQUAL) {
                        return Boolean.valueOf(compareVersions(operand, value) >= 0);
                    }

                    if(operator == Operator.LESS_THAN) {
                        return Boolean.valueOf(compareVersions(operand, value) < 0);
                    }

                    if(operator == Operator.LESS_THAN_OR_EQUAL) {
                        return Boolean.valueOf(compareVersions(operand, value) <= 0);
                    }
                } catch (NumberFormatException e) {
                    Logger.warningThrowable(TAG, strings['V'], e);
                    return null;
                }
            }

            return null;
        }
    }

    private static Boolean matchesPattern(String operand, String value) {
        try {
            return Boolean.valueOf(Pattern.compile(value, Pattern.CASE_INSENSITIVE).matcher(operand).matches());
        } catch (PatternSyntaxException e) {
            Logger.errorForced(TAG, strings[32] + value);
            return null;
        }
    }

    private void collectKeys(Set<String> out, TargetingEnvironment environment) {
        int flowFlag = Condition.flowFlag;
        if(this.value != null && this.operandType == OperandType.GROUP) {
            for(Object entry : (List)this.value) {
                Condition member = (Condition)entry;
                // Members that failed to parse are stored as null.
                if(member != null) {
                    member.collectKeys(out, environment);
                }
                if(flowFlag != 0) {
                    break;
                }
            }

        } else {
            String key = this.resolveKey(environment);
            if(key != null && ("".compareTo(key) != 0)) {
                out.add(key);
            }

        }
    }

    private String resolveKey(TargetingEnvironment environment) {
        try {
            if(!(this.operand instanceof KeyOperand)) {
                return null;
            } else {
                String keyId = KeyOperand.keyOf((KeyOperand) this.operand);
                String urlTemplate = null;
                if(keyId != null) {
                    urlTemplate = (String)environment.getValueProvider().getUrlTemplates().get(keyId);
                }

                if(urlTemplate == null) {
                    throw new ConfigException(strings[13]);
                } else {
                    return buildUrl(urlTemplate, environment.getAttributes(), environment.getUserId());
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String buildUrl(String urlTemplate, Map<String, Object> dimensions, int userId) {
        try {
            String urlString = fillTemplate(urlTemplate, dimensions);
            return urlString == null?null:appendParams(new URL(urlString), strings[18], Integer.toString(userId)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static String fillTemplate(String urlTemplate, Map<String, Object> dimensions) {
        try {
            int flowFlag = Condition.flowFlag;
            String ret = urlTemplate;
            Pattern pattern = Pattern.compile(strings[4]);

            for(Matcher matcher = pattern.matcher(urlTemplate); matcher.find(); ) {
                Object sub = dimensions.get(matcher.group(1));
                if(sub == null) {
                    return null;
                }

                String encodedSub = URLEncoder.encode(sub.toString(), strings[3]);
                ret = matcher.replaceFirst(encodedSub);
                int regionStart = matcher.start(0) + encodedSub.length();
                matcher = pattern.matcher(ret);
                matcher.region(regionStart, ret.length());
                if(flowFlag != 0) {
                    break;
                }
            }

            return ret;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static URL appendParams(URL url, String paramName, String userId) {
        try {
            String query = url.getQuery();
            String separator = "";
            if(query == null || query.length() == 0) {
                separator = separator + "";
            }

            separator = separator + URLEncoder.encode(paramName.toString(), strings[34]) + "" + URLEncoder.encode(userId.toString(), strings[33]);
            return new URL(url.toString() + separator);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Set<String> getRequiredKeys(TargetingEnvironment environment) {
        HashSet ret = new HashSet();
        this.collectKeys(ret, environment);
        return ret;
    }

    static int compareVersions(final String version1, final String version2) {
        final int flowFlag = Condition.flowFlag;
        boolean hasNext1 = true;
        boolean hasNext2 = true;
        final Matcher matcher1 = Condition.VERSION_PART.matcher(version1);
        final Matcher matcher2 = Condition.VERSION_PART.matcher(version2);
        while (hasNext1 || hasNext2) {
            int version1Part = 0;
            if ((hasNext1 = matcher1.find())) {
                version1Part = Integer.parseInt(matcher1.group());
            }
            int version2Part = 0;
            if ((hasNext2 = matcher2.find())) {
                version2Part = Integer.parseInt(matcher2.group());
            }
            if (version1Part < version2Part) {
                return -1;
            }
            if (version1Part > version2Part) {
                return 1;
            }
            if (flowFlag != 0) {
                break;
            }
        }
        return 0;
    }

    private Boolean evaluateContains(Object operand, boolean asVersion) {
        int flowFlag = Condition.flowFlag;
        if(this.operandType != OperandType.LIST) {
            throw new IllegalStateException();
        } else if(this.value == null) {
            return null;
        } else {
            List<Object> list = (List)this.value;
            if(operand == null) {
                Logger.info(TAG, strings['\u0005']);
                return null;
            } else {
                Logger.verboseForced(TAG, strings['\u0006'] + operatorToString(this.operator) + strings['\t'] + operand + strings['\u000b'] + list);
                Boolean ret = Boolean.valueOf(false);

                for(Object entry : list) {
                    if(entry == null) {
                        ret = null;
                        Logger.verboseForced(TAG, strings['\f'] + operand + strings['\n']);
                        continue;
                    }

                    if(operand.equals(entry)) {
                        ret = Boolean.valueOf(true);
                        Logger.verboseForced(TAG, strings['\b'] + operand + strings['\u0007'] + entry);
                        if(flowFlag == 0) {
                            break;
                        }
                    }

                    Boolean entryResult = evaluateValues(operand, Operator.EQUALS, entry, asVersion);
                    if(entryResult == null) {
                        ret = null;
                        continue;
                    }

                    if(entryResult.booleanValue()) {
                        ret = Boolean.valueOf(true);
                        if(flowFlag == 0) {
                            break;
                        }
                    }

                    if(flowFlag != 0) {
                        break;
                    }
                }

                if(ret == null) {
                    return null;
                } else if(this.operator == Operator.NOT_IN) {
                    return Boolean.valueOf(!ret.booleanValue());
                } else if(this.operator == Operator.IN) {
                    return ret;
                } else {
                    return null;
                }
            }
        }
    }

    private Boolean evaluateIntersects(Object operand) {
        if(this.operandType != OperandType.SET) {
            throw new IllegalStateException();
        } else if(this.value == null) {
            return null;
        } else {
            Set<String> allowedValues = (Set)this.value;
            if(operand == null) {
                Logger.info(TAG, strings[43]);
                return null;
            } else {
                Logger.verboseForced(TAG, strings[44] + operatorToString(this.operator) + strings[42]
                        + operand + strings[45] + allowedValues);
                Set<String> operandSet = (Set) operand;
                Set<String> intersection = new HashSet<String>(allowedValues);
                intersection.retainAll(operandSet);
                boolean ret = !intersection.isEmpty();
                return new Boolean(ret);
            }
        }
    }

    private Boolean evaluateAnyMatch(Object operand) {
        int flowFlag = Condition.flowFlag;
        if(this.operandType != OperandType.DICTIONARY) {
            throw new IllegalStateException();
        } else if(this.operator != Operator.ANY_MATCH) {
            Logger.warningForced(TAG, strings[71] + this.operator);
            return null;
        } else if(this.value == null) {
            return null;
        } else {
            Map<String, Object> prototypeMap = (Map)this.value;
            List<Map<String, Object>> contextMapList = (List)operand;
            if(operand == null) {
                Logger.info(TAG, strings[69]);
                return null;
            } else {
                Logger.verboseForced(TAG, strings['H'] + operatorToString(this.operator) + strings['D']
                        + operand + strings['F'] + prototypeMap);
                ClientContext prototypeContext = new ClientContext(prototypeMap);

                for(Map<String, Object> contextMap : contextMapList) {
                    ClientContext context = new ClientContext(contextMap);
                    if(prototypeContext.match(context, new NullValueProvider()) >= 0) {
                        return Boolean.valueOf(true);
                    }

                    if(flowFlag != 0) {
                        break;
                    }
                }

                return Boolean.valueOf(false);
            }
        }
    }

    private Boolean evaluateGroup(TargetingEnvironment environment) {
        int flowFlag = Condition.flowFlag;
        if(this.operandType != OperandType.GROUP) {
            throw new IllegalStateException();
        } else if(this.value == null) {
            return null;
        } else {
            List<Condition> list = (List)this.value;
            if(list.size() < 1) {
                Logger.debugForced(TAG, strings[36]);
                return null;
            } else {
                Condition condition;
                if(this.operator == Operator.AND) {
                    Boolean ret = Boolean.valueOf(true);

                    for(Condition entry : list) {
                        condition = entry;
                        if(condition == null) {
                            ret = null;
                        } else {
                            Boolean result = condition.evaluate(environment);
                            if(result == null) {
                                ret = null;
                            } else {
                                if(!result.booleanValue()) {
                                    ret = Boolean.valueOf(false);
                                    if(flowFlag == 0) {
                                        return ret;
                                    }
                                }

                                if(flowFlag != 0) {
                                    return ret;
                                }
                            }
                        }
                    }

                    return ret;
                } else if(this.operator == Operator.OR) {
                    Boolean ret = Boolean.valueOf(false);

                    for(Condition entry : list) {
                        condition = entry;
                        if(condition == null) {
                            ret = null;
                        } else {
                            Boolean result = condition.evaluate(environment);
                            if(result == null) {
                                ret = null;
                            } else {
                                if(result.booleanValue()) {
                                    ret = Boolean.valueOf(true);
                                    if(flowFlag == 0) {
                                        return ret;
                                    }
                                }

                                if(flowFlag != 0) {
                                    return ret;
                                }
                            }
                        }
                    }

                    return ret;
                } else if(this.operator == Operator.NOT) {
                    if(list.size() != 1) {
                        Logger.error(TAG, strings[35]);
                        return null;
                    } else {
                        condition = list.get(0);
                        if(condition == null) {
                            return null;
                        } else {
                            Boolean ret = condition.evaluate(environment);
                            return ret == null?null:Boolean.valueOf(!ret.booleanValue());
                        }
                    }
                } else if(this.operator != Operator.RESULT_NULL && this.operator != Operator.RESULT_NOT_NULL) {
                    return null;
                } else if(list.size() != 1) {
                    Logger.error(TAG, strings[37] + operatorToString(this.operator) + strings[38]);
                    return null;
                } else {
                    condition = list.get(0);
                    return condition == null?Boolean.valueOf(this.operator == Operator.RESULT_NULL):(condition.evaluate(environment) == null?Boolean.valueOf(this.operator == Operator.RESULT_NULL):Boolean.valueOf(this.operator != Operator.RESULT_NULL));
                }
            }
        }
    }

    private Boolean evaluateProvider(ValueProvider provider) {
        if(this.value != null && this.value instanceof String) {
            if(this.operator == Operator.VALUE_ABSENT) {
                return Boolean.valueOf(lookupValue((String)this.value, provider) == null);
            } else if(this.operator == Operator.VALUE_PRESENT) {
                return Boolean.valueOf(lookupValue((String)this.value, provider) != null);
            } else if(this.operator == Operator.KEY_PRESENT) {
                return providerContains((String)this.value, provider);
            } else if(this.operator == Operator.KEY_ABSENT) {
                return !providerContains((String)this.value, provider);
            } else if(this.operator == Operator.OPERATOR_RECOGNIZED) {
                return Boolean.valueOf(parseOperator((String)this.value) != Operator.UNRECOGNIZED);
            } else if(this.operator == Operator.OPERATOR_UNRECOGNIZED) {
                return Boolean.valueOf(parseOperator((String)this.value) == Operator.UNRECOGNIZED);
            } else {
                Logger.warning(TAG, strings[19] + operatorToString(this.operator));
                return null;
            }
        } else if(this.operator == Operator.VALUE_ABSENT || this.operator == Operator.KEY_ABSENT || this.operator == Operator.OPERATOR_UNRECOGNIZED) {
            return Boolean.TRUE;
        } else if(this.operator == Operator.VALUE_PRESENT || this.operator == Operator.KEY_PRESENT || this.operator == Operator.OPERATOR_RECOGNIZED) {
            return Boolean.FALSE;
        } else {
            Logger.warning(TAG, strings[20] + operatorToString(this.operator));
            return null;
        }
    }

    private Object resolveOperand(TargetingEnvironment environment) {
        if(this.operandType != OperandType.SCALAR && this.operandType != OperandType.LIST && this.operandType != OperandType.DICTIONARY && this.operandType != OperandType.SET) {
            throw new IllegalStateException(strings[41]);
        } else {
            Object operand = this.operand.getValue(environment);
            if(operand == null) {
                this.operand.onMissingValue();
            }

            return operand;
        }
    }

    private static Object lookupValue(String key, ValueProvider provider) {
        if(!providerContains(key, provider)) {
            return null;
        } else {
            try {
                Object value = provider.get(key);
                if(value == null) {
                    Logger.debugForced(TAG, strings[49] + key);
                }

                return value;
            } catch (RuntimeException e) {
                Logger.warningThrowable(TAG, strings[50] + key, e);
                Logger.debugForced(TAG, strings[48] + key);
                return null;
            }
        }
    }

    private static boolean providerContains(String key, ValueProvider provider) {
        boolean ret = provider.contains(key);
        if(!ret) {
            Logger.debugForced(TAG, strings[83] + key + strings[82]);
        }

        return ret;
    }

    static Operator parseOperator(String operatorString) {
        Operator operator = Operator.fromString(operatorString);
        if(operator == Operator.UNRECOGNIZED) {
            Logger.warningForced(TAG, strings[46] + operatorString + strings[47]);
        }

        return operator;
    }

    static String operatorToString(Operator operator) {
        if(operator == Operator.UNRECOGNIZED) {
            Logger.warning(TAG, strings[51] + operator + strings[52]);
        }

        return operator.toString();
    }

    static OperandType operandTypeOf(Operator operator) {
        if(OPERATOR_TYPES.containsKey(operator)) {
            return OPERATOR_TYPES.get(operator);
        } else {
            Logger.warning(TAG, strings[85] + operator + strings[84]);
            return OperandType.INVALID;
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        OPERATOR_TYPES = new HashMap<Operator, OperandType>();
        OPERATOR_TYPES.put(Operator.EQUALS, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.NOT_EQUALS, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.MATCHES, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.NOT_MATCHES, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.GREATER_THAN, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.GREATER_THAN_OR_EQUAL, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.LESS_THAN, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.LESS_THAN_OR_EQUAL, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.IS_TRUE, OperandType.SCALAR);
        OPERATOR_TYPES.put(Operator.ANY_MATCH, OperandType.DICTIONARY);
        OPERATOR_TYPES.put(Operator.IN, OperandType.LIST);
        OPERATOR_TYPES.put(Operator.NOT_IN, OperandType.LIST);
        OPERATOR_TYPES.put(Operator.INTERSECTS, OperandType.SET);
        OPERATOR_TYPES.put(Operator.AND, OperandType.GROUP);
        OPERATOR_TYPES.put(Operator.OR, OperandType.GROUP);
        OPERATOR_TYPES.put(Operator.NOT, OperandType.GROUP);
        OPERATOR_TYPES.put(Operator.RESULT_NULL, OperandType.GROUP);
        OPERATOR_TYPES.put(Operator.RESULT_NOT_NULL, OperandType.GROUP);
        OPERATOR_TYPES.put(Operator.VALUE_ABSENT, OperandType.PROVIDER);
        OPERATOR_TYPES.put(Operator.VALUE_PRESENT, OperandType.PROVIDER);
        OPERATOR_TYPES.put(Operator.KEY_PRESENT, OperandType.PROVIDER);
        OPERATOR_TYPES.put(Operator.KEY_ABSENT, OperandType.PROVIDER);
        OPERATOR_TYPES.put(Operator.OPERATOR_RECOGNIZED, OperandType.PROVIDER);
        OPERATOR_TYPES.put(Operator.OPERATOR_UNRECOGNIZED, OperandType.PROVIDER);
        VERSION_PART = Pattern.compile(decode(""));
    }
}
