/*
 * Keeps ConfigManager's current settings as JSON under the key ConfigManager.strings[5]. load
 * parses a stored object into a StoredConfig and installs it under the manager's lock. isEmpty and
 * getValue read the settings back, and getValue dereferences them, so it relies on isEmpty being
 * false.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps ConfigManager's settings in its store, under the key that clearStoredSettings removes.
 */
class ConfigSettingCallback implements ValueCallback<JSONObject> {
    final ConfigManager outer;
    final SdkContext config;

    ConfigSettingCallback(ConfigManager outer, SdkContext config) {
        this.outer = outer;
        this.config = config;
    }

    @Override
    public String getKey() {
        return ConfigManager.strings[5];
    }

    @Override
    public void load(JSONObject value) {
        // A null stored value leaves the current settings untouched.
        if (value == null) {
            return;
        }
        try {
            StoredConfig settings = StoredConfig.fromJson(value, config);
            synchronized (outer) {
                outer.currentSettings = settings;
            }
        } catch (JSONException | ConfigException e) {
            // When the JSON can't be read, the warning is logged and reported, and the settings in
            // memory stay as they were.
            Logger.warningThrowable(ConfigManager.tag, "The stored settings cannot be read", e);
            config.getEventReporter().report(EventType.SETTINGS_ERROR, e);
        }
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
