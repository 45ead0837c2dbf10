package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variable of the configuration: its key, whether it persists, and its value (none means the app's default).
 */
abstract class VariableState extends ConfigRecord {
    private final String key;
    private final boolean persist;

    VariableState(String key, boolean persist, TargetingSpec targeting, ActionList bucketing) {
        super(targeting, bucketing);
        this.key = key;
        this.persist = persist;
    }

    public String getKey() {
        return key;
    }

    public abstract Object getIndex();

    public boolean useDefaultValue() {
        // True only when the subclass has no value, null included.
        return getIndex() == null;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // Writes only the key and the persist flag. ConfigRecord's own writeJson is not called
        // from here.
        json.put("", key);
        json.put("", persist);
    }
}
