/*
 * A ValueVariable with a Double value, built exactly as its superclass is.
 */
package com.apptimize;

class DoubleSetting extends ValueVariable {
    DoubleSetting(String key, Double value, boolean persist, TargetingSpec targeting, ActionList bucketing) {
        super(key, value, persist, targeting, bucketing);
    }
}
