package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration that the server sends, in either of its formats: v4 (V4Config) or v3 (RuleSet).
 */
abstract class ConfigNode {
    public abstract JSONObject toJson() throws JSONException;

    public abstract int getRevision();

    public abstract List<String> getKeys();

    public abstract List<ListItem> collectRecords();

    /**
     * Reads a stored configuration: v4 if it reads as v4, else v3, whose error is the one reported.
     */
    static ConfigNode fromJson(JSONObject json, SdkContext context) throws JSONException {
        try {
            // v4 is tried first. A v3 document is expected to fail it and fall through.
            return V4Config.fromJson(json, context);
        } catch (ConfigException | JSONException notV4) {
            // Only ConfigException and JSONException fall through. Any other exception from v4
            // skips v3 entirely.
            return RuleSet.fromJson(json, context);
        }
    }
}
