package com.apptimize;

import android.content.SharedPreferences;

/**
 * Stores the token value, or removes it when it is null.
 */
final class StoredValueWriter implements KeyValueStore.Editor {
    private final String value;

    StoredValueWriter(String value) {
        this.value = value;
    }

    @Override
    public void edit(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // A null value removes the entry instead of storing null; both branches use the same key.
        if (value == null) {
            editor.remove(DeviceUtils.strings[4]);
        } else {
            editor.putString(DeviceUtils.strings[4], value);
        }
    }
}
