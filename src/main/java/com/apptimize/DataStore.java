package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the SDK's server settings, starting from the defaults; its listeners load again when it goes back to them.
 */
class DataStore {
    private final SdkSettings defaults;
    private volatile SdkSettings settings;
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<ConfigListener>();

    DataStore(SdkSettings defaults) {
        this.defaults = defaults;
        this.settings = defaults;
    }

    SdkSettings getSettings() {
        return settings;
    }

    void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * The listeners are told after the settings are back at the defaults, so they load the
     * defaults.
     */
    void resetToDefaults() {
        settings = defaults;
        // A listener added while this loop runs is not told in this pass.
        for (ConfigListener listener : listeners) {
            listener.loadFromStore();
        }
    }
}
