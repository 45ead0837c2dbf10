package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the user's state of a legacy (v3) configuration from the store that keeps it: the stored settings and
 * their records. Such a configuration sets no variables here; its results come as result rows.
 */
final class TargetParser {
    private TargetParser() {
    }

    // The state, or null when the store holds no settings
    static Target parse(SessionManager store, SdkContext sdk) {
        StoredConfig settings = new ConfigManager(store, sdk, false).getSettings();
        if (settings == null) {
            return null;
        }
        // One empty map serves as both variable maps, since a v3 configuration sets no variables.
        Map<String, VariableState> none = Collections.emptyMap();
        // Settings with no node give an empty record list instead of failing.
        List<ListItem> records = settings.getNode() == null ? Collections.<ListItem>emptyList()
                : settings.getNode().collectRecords();
        return new Target(settings, none, none, Collections.<String, Long>emptyMap(), Collections.<Long>emptySet(),
                Collections.<String>emptySet(), records);
    }
}
