package com.apptimize;

/**
 * A stored value that is a number.
 */
final class LongSettingImpl implements SettingKey<Long> {
    @Override
    public Long resolve(String key) {
        // A non-numeric, out-of-range or null key throws NumberFormatException.
        return Long.parseLong(key);
    }
}
