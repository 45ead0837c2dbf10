package com.apptimize;

import org.json.JSONObject;

/**
 * Watches ConfigManager's stored settings: once they are loaded, the owner's version is made known.
 * It stores the same settings as ConfigSettingCallback.
 */
final class ConfigStateCallback extends ConfigSettingCallback {

    ConfigStateCallback(ConfigManager outer, SdkContext config) {
        super(outer, config);
    }

    @Override
    public void load(JSONObject value) {
        // The value, null included, is not read; storing stays as inherited.
        outer.reportVersion();
    }
}
