package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates this install's id once: an id stored meanwhile is kept, else a new one is stored.
 */
final class InstallIdCreator implements KeyValueStore.Editor {
    private final AtomicReference<String> installId;

    InstallIdCreator(AtomicReference<String> installId) {
        this.installId = installId;
    }

    @Override
    public void edit(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String stored;
        try {
            // A value of another type under the key throws ClassCastException, and a new id
            // replaces it.
            stored = preferences.getString(DeviceUtils.strings[3], null);
        } catch (ClassCastException e) {
            stored = null;
        }
        // This runs inside KeyValueStore.edit's lock, so two creators cannot store different ids.
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            editor.putString(DeviceUtils.strings[3], stored);
        }
        installId.set(stored);
    }
}
