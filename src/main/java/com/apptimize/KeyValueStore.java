/*
 * Wraps one private SharedPreferences file, opened lazily from the application context on first
 * use and shared through a singleton. Reads catch ClassCastException, so a value stored with
 * another type yields the caller's default; writes commit synchronously. edit() hands an Editor
 * both the current preferences and one editor under the store's lock, followed by one commit, so a
 * read-then-write sequence such as InstallIdCreator's does not interleave with other edit or init
 * calls.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small preference store. A value stored with another type reads as the default.
 */
final class KeyValueStore {
    private static final String PREFERENCES_NAME = "sdk_preferences";
    private static final KeyValueStore instance = new KeyValueStore();

    /**
     * A change made inside one synchronous edit of the store.
     */
    interface Editor {
        void edit(SharedPreferences preferences, SharedPreferences.Editor editor);
    }

    private SharedPreferences preferences;

    private KeyValueStore() {
    }

    static KeyValueStore getInstance() {
        return instance;
    }

    synchronized void init(Context context) {
        preferences(context);
    }

    private synchronized SharedPreferences preferences(Context context) {
        if (preferences == null) {
            // Once the preferences are open, later calls ignore the context they are given.
            preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    String getString(Context context, String key, String defaultValue) {
        try {
            return preferences(context).getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return preferences(context).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    void putString(Context context, String key, String value) {
        // commit() writes before returning; its boolean result is dropped, so a failed write goes
        // unreported.
        preferences(context).edit().putString(key, value).commit();
    }

    void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    synchronized void edit(Context context, Editor change) {
        SharedPreferences current = preferences(context);
        SharedPreferences.Editor editor = current.edit();
        change.edit(current, editor);
        // A single commit covers all of the Editor's changes, made while the lock is still held.
        editor.commit();
    }
}
