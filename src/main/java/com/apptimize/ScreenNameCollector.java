package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class ScreenNameCollector extends AcceptAllFilter {
    private final Set<String> names = new HashSet<>();
    private EnvironmentSelector settings;
    private IdSetFilter config;

    public ScreenNameCollector() {
    }

    @Override
    public boolean visit(Variant variant) {
        if (config.hasIds()) {
            if (!config.getValue()) {
                return true;
            }
            names.add(variant.getVariantName());
            if (JsonRecord.loopGuard == 0) {
                return true;
            }
        }

        if (!settings.isSet()) {
            names.add(variant.getVariantName());
        }
        return true;
    }

    static IdSetFilter setConfig(ScreenNameCollector collector, IdSetFilter config) {
        collector.config = config;
        return config;
    }

    static EnvironmentSelector setSettings(ScreenNameCollector collector, EnvironmentSelector settings) {
        collector.settings = settings;
        return settings;
    }

    static Set<String> getNames(ScreenNameCollector collector) {
        return collector.names;
    }
}
