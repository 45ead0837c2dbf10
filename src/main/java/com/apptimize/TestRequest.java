package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A code block variable: the name of the variant's method that the code block test runs.
 */
class TestRequest extends VariableState {
    private final String methodName;

    TestRequest(String key, String methodName, boolean persist, TargetingSpec targeting, ActionList bucketing) {
        super(key, persist, targeting, bucketing);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public Object getIndex() {
        // The method name serves as the index, so two variables naming the same method share one.
        return methodName;
    }

    @Override
    public String getTypeName() {
        return "";
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // The parent's fields are written first.
        super.writeJson(json);
        json.put("", methodName);
    }
}
