/*
 * Keeps a plain value as the variable's index, so a null value makes useDefaultValue true; its
 * JSON form is the fields VariableState writes, followed by the value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variable that holds a plain value (a string or a number).
 */
abstract class ValueVariable extends VariableState {
    private final Object value;

    ValueVariable(String key, Object value, boolean persist, TargetingSpec targeting, ActionList bucketing) {
        super(key, persist, targeting, bucketing);
        this.value = value;
    }

    @Override
    public Object getIndex() {
        return value;
    }

    public String getValueString() {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return String.valueOf(value);
    }

    @Override
    public String getTypeName() {
        return "";
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("", value);
    }
}
