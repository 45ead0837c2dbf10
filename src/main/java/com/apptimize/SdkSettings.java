package com.apptimize;

import java.util.List;

/**
 * The SDK's server settings: the endpoint lists it checks (cached, initial, custom and default), the key it checks
 * them with, how often it syncs in the foreground and in the background (0: not at all), and whether these are
 * the defaults.
 */
class SdkSettings {
    // Sync once a minute while the app is in the foreground; not in the background
    static final long FOREGROUND_TIMEOUT = 60000L;
    /**
     * A timeout of 0 turns the sync off.
     */
    static final long BACKGROUND_TIMEOUT = 0L;

    private final List<String> cachedTargets;
    private final List<String> initialTargets;
    private final List<String> customTargets;
    private final List<String> defaultTargets;
    private final String key;
    private final long foregroundTimeout;
    private final long backgroundTimeout;
    private final boolean isDefault;

    /**
     * The lists are kept as given, not copied; a caller that changes one changes these settings.
     */
    SdkSettings(List<String> cachedTargets, List<String> initialTargets, List<String> customTargets,
                List<String> defaultTargets, String key, long foregroundTimeout, long backgroundTimeout,
                boolean isDefault) {
        this.cachedTargets = cachedTargets;
        this.initialTargets = initialTargets;
        this.customTargets = customTargets;
        this.defaultTargets = defaultTargets;
        this.key = key;
        this.foregroundTimeout = foregroundTimeout;
        this.backgroundTimeout = backgroundTimeout;
        this.isDefault = isDefault;
    }

    List<String> getCachedTargets() {
        return cachedTargets;
    }

    List<String> getInitialTargets() {
        return initialTargets;
    }

    List<String> getCustomTargets() {
        return customTargets;
    }

    List<String> getDefaultTargets() {
        return defaultTargets;
    }

    String getKey() {
        return key;
    }

    long getForegroundTimeout() {
        return foregroundTimeout;
    }

    long getBackgroundTimeout() {
        return backgroundTimeout;
    }

    boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        // Leaves out the key and the other three lists, e.g. "[a, b] 60000/0".
        return defaultTargets + " " + foregroundTimeout + "/" + backgroundTimeout;
    }
}
