/*
 * Gathers variant names into a set while visiting Variants, filtered by the reject filter and the
 * selector given through the static setters. Duplicates collapse in the HashSet, and visit always
 * returns true.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class ScreenNameCollector extends AcceptAllFilter {
    private final Set<String> names = new HashSet<>();
    private EnvironmentSelector selector;
    private IdSetFilter reject;

    public ScreenNameCollector() {
    }

    @Override
    public boolean visit(Variant variant) {
        // When the reject filter has ids, a false value skips the variant and a true value adds
        // its name. If loopGuard is nonzero, the selector check below also runs.
        if (reject.hasIds()) {
            if (!reject.getValue()) {
                return true;
            }
            names.add(variant.getVariantName());
            if (JsonRecord.loopGuard == 0) {
                return true;
            }
        }

        // With no selector set, the name is added; adding a name twice has no effect.
        if (!selector.isSet()) {
            names.add(variant.getVariantName());
        }
        return true;
    }

    static IdSetFilter setReject(ScreenNameCollector collector, IdSetFilter reject) {
        collector.reject = reject;
        return reject;
    }

    static EnvironmentSelector setSelector(ScreenNameCollector collector, EnvironmentSelector selector) {
        collector.selector = selector;
        return selector;
    }

    static Set<String> getNames(ScreenNameCollector collector) {
        return collector.names;
    }
}
