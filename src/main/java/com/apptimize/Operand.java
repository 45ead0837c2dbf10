package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The left side of a targeting condition: a name that each kind of operand resolves in the environment.
 * Every key of the server's format is blank in this build, so it is written under the blank key.
 */
abstract class Operand {
    final String name;

    Operand(String name) {
        this.name = name;
    }

    abstract Object getValue(TargetingEnvironment environment);

    /**
     * Only operand kinds that hold versions override this.
     */
    boolean isVersion(TargetingEnvironment environment) {
        return false;
    }

    /**
     * Only logs the name; the condition decides what a missing value means.
     */
    void onMissingValue() {
        Logger.verbose(Condition.TAG, name);
    }

    void writeTo(JSONObject json) throws JSONException {
        json.put("", name);
    }
}
