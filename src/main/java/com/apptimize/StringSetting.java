/*
 * A string variable; key, value and rules go unchanged to ValueVariable.
 */
package com.apptimize;

class StringSetting extends ValueVariable {
    StringSetting(String key, String value, boolean persist, TargetingSpec targeting, ActionList bucketing) {
        super(key, value, persist, targeting, bucketing);
    }
}
