package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches ConfigManager's stored settings: once they are loaded, the owner's version is made known.
 * It stores the same settings as ConfigSettingCallback.
 */
final class ConfigStateCallback implements ValueCallback<JSONObject> {
    final ConfigManager outer;
    final SdkContext config;

    ConfigStateCallback(ConfigManager outer, SdkContext config) {
        this.outer = outer;
        this.config = config;
    }

    @Override
    public String getKey() {
        return ConfigManager.strings[5];
    }

    @Override
    public void load(JSONObject value) {
        outer.reportVersion();
    }

    @Override
    public boolean isEmpty() {
        return outer.getSettings() == null;
    }

    @Override
    public Object getValue() throws JSONException {
        return outer.getSettings().toJson();
    }
}
