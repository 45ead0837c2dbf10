/*
 * Holds the current stored configuration and keeps it in step with a PersistentStore. The
 * constructor builds the store, registers two callbacks on it under the object setting key, builds
 * a refresh task and then loads every registered value at once, so stored data reaches the
 * callbacks during construction. The version is a checksum of the settings serialized to JSON.
 * After each successful save the store calls reportVersion, which passes that version to the
 * refresh task. The synchronized accessors lock this object, and PersistentStore.saveAll locks the
 * same object while it reads the callbacks, so a save never reads half-replaced settings.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;

public class ConfigManager implements ConfigListener {
    /**
     * Assigned in the static block after the strings table, and used as the log tag.
     */
    static final String tag;
    private final PersistentStore store;
    private SdkContext config;
    /**
     * Null until settings are loaded or set; while it is null, getVersion returns a fixed constant
     * instead of a checksum.
     */
    StoredConfig currentSettings;


    /**
     * Stays null if the method lookup in the constructor fails, so every use checks it for null
     * first.
     */
    private CacheEntry refreshTask;

    private boolean enabled;

    @Override
    public long getVersion() {
        try {
            if (this.currentSettings == null) {
                return 334071097L;
            } else {
                return Strings.checksum(JsonUtils.toStringMap(this.currentSettings.toJson()));
            }
        } catch (JSONException ex) {
            Logger.errorThrowable(tag, strings[0], ex);
            config.getEventReporter().report(EventType.SETTINGS_ERROR, ex);
            return 0L;
        }
    }

    /**
     * Order matters: the store must exist before the callbacks are registered, and both must be
     * registered before loadFromStore, or the loaded values would reach no one.
     */
    public ConfigManager(final ConfigSupplier database, final SdkContext inConfig, boolean isEnabled) {
        this.store = new PersistentStore(this, database, inConfig);
        this.config = inConfig;
        this.enabled = isEnabled;

        // Both callbacks use the same setting key type; the store applies values to them in the
        // order they are registered.
        store.register(PersistentStore.objectValue, new ConfigSettingCallback(this, config));
        store.register(PersistentStore.objectValue, new ConfigStateCallback(this, config));
        String refreshRequest;
        try {
            // The task name depends on the enabled flag, with the class name appended in both
            // cases.
            if (isEnabled) {
                refreshRequest = strings[9] + this.getClass().getName();
            } else {
                refreshRequest = strings[7] + this.getClass().getName();
            }

            this.refreshTask = new CacheEntryBuilder(this)
                    .register(strings[6], ConfigManager.class.getDeclaredMethod("", Map.class))
                    .withName(refreshRequest)
                    .build(inConfig.getStorage());
        } catch (NoSuchMethodException ex) {
            // Construction continues without a refresh task, and later version reports and event
            // logs are skipped.
            Logger.errorForcedThrowable(tag, strings[8], ex);
        }

        this.loadFromStore();
    }

    @Override
    public void loadFromStore() {
        this.store.loadAll();
    }

    @Override
    public void flushStore() {
        // Asks the store to save after its default delay of 2000, and only when storage is
        // enabled.
        this.store.saveSoon();
    }

    @Override
    public void reportVersion() {
        // Called by PersistentStore inside a save transaction, after that transaction has been
        // marked successful.
        if (this.refreshTask != null) this.refreshTask.setVersion(this.getVersion());
    }

    void refreshIfEnabled() {
        if (config.getStorage().isEnabled()) {
            // Uses a short delay of 50; scheduleSave checks whether storage is enabled again on
            // its own.
            this.store.scheduleSave(50L);
        }
    }

    /**
     * Deletes one stored key directly without going through any callback, and leaves
     * currentSettings in memory unchanged.
     */
    void clearStoredSettings() {this.store.remove(strings[5]);}

    /**
     * Synchronized on this, the same monitor saveAll holds while it gathers values.
     */
    protected synchronized StoredConfig getSettings() {
        return this.currentSettings;
    }

    /**
     * On a parse or config failure the previous settings stay in place, and the error is logged
     * and reported.
     */
    private synchronized void setSettingsFromMap(Map<Object, Object> settings)
    {
        try {
            this.currentSettings = StoredConfig.fromJson(JsonUtils.toJsonObject(settings), config);
        } catch (JSONException ex) {
            Logger.warningForcedThrowable(tag, strings[1], ex);
            config.getEventReporter().report(EventType.SETTINGS_ERROR, ex);
        } catch (ConfigException ex) {
            Logger.warningForcedThrowable(tag, strings[2], ex);
            config.getEventReporter().report(EventType.SETTINGS_ERROR, ex);
        }

    }

    /**
     * The new settings are assigned before serialization, so they stay in effect even if logging
     * the change fails.
     */
    protected synchronized void setSettings(final StoredConfig settings) {
        this.currentSettings = settings;
        try {
            final Map<String, Object> newData = JsonUtils.toStringMap(this.currentSettings.toJson());
            CacheEntry task = this.refreshTask;
            // The logged version is computed from the settings just assigned.
            if (task != null) task.logEvent(task.name, this.getVersion(), strings[3], new Object[]{newData});
        } catch (JSONException ex) {
            Logger.warningForcedThrowable(tag, strings[4], ex);
            config.getEventReporter().report(EventType.SETTINGS_ERROR, ex);
        }

    }
    static final String[] strings;
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        // Assigned after the strings table is built.
        tag = ConfigManager.class.getSimpleName();
    }

    // XOR with a rotating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning returns the canonical instance for equal decoded strings.
        return new String(chars).intern();
    }
}
