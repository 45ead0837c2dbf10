/*
 * Saves registered setting values to a database and loads them back. Callers register a SettingKey
 * that parses stored strings together with a ValueCallback that supplies and receives values,
 * keyed by callback.getKey(). loadAll reads every key inside one reader transaction and only
 * applies the values to the callbacks after that transaction ends. saveAll gathers values while
 * holding the owner's lock, then writes or removes each key in one editor transaction and reports
 * the new version to the owner. Saves run through a delayed timer set up by scheduleSave. Each
 * disk step temporarily allows StrictMode disk writes and restores the earlier policy afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentStore {
    private final String tag = PersistentStore.class.getSimpleName();
    /**
     * Serves both as the lock for gathering values in saveAll and as the receiver of reportVersion
     * after a save.
     */
    private final ConfigListener owner;
    private final ConfigSupplier database;
    /**
     * Kept in registration order, and both loadAll and saveAll walk it in that order.
     */
    private List<ValueInfo<?>> registeredValues = new ArrayList<>();
    private final DelayedRunner timer;
    private SdkContext config;
    public PersistentStore(final ConfigListener owner, final ConfigSupplier database, final SdkContext configIn) {
        this.owner = owner;
        this.database = database;
        this.config = configIn;
        // The timer runs a PersistTask for this store when scheduleSave fires it.
        this.timer = this.config.getTimeSource().newSimpleRequest(new PersistTask(configIn, this));
    }

    /**
     * Duplicates are not checked; callbacks that share a getKey() read the same stored string and
     * write to the same database key.
     */
    public <T> void register(SettingKey<T> key, ValueCallback<T> callback) {
        ValueInfo<T> info = new ValueInfo<T>();
        info.key = key;
        info.callback = callback;

        registeredValues.add(info);
    }

    /**
     * Load all settings
     */
    public void loadAll() {
        // When this flag is nonzero, each loop below stops after its first entry.
        int stopEarly = LoopFlags.stopEarly;
        // Once disable() has been called, loading and saving return without touching the database.
        if (disabled) {
            return;
        }

        String value;
        Map<String, String> values = new HashMap<>();
        // The returned earlier policy is restored in the finally block, so the calling thread's
        // StrictMode policy is unchanged even if a read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            StoreTransaction transaction = this.database.getConfig().openReader();
            try {
                Iterator<ValueInfo<?>> iterator = this.registeredValues.iterator();

                while(iterator.hasNext()) {
                    ValueInfo<?> info = iterator.next();
                    value = transaction.getString(info.callback.getKey());
                    values.put(info.callback.getKey(), value);
                    if (stopEarly != 0) {
                        break;
                    }
                }

                // The transaction is marked successful only after every read has completed;
                // endTransaction runs in all cases.
                transaction.setTransactionSuccessful();
            } finally {
                transaction.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Callbacks run only after the transaction has ended and the policy has been restored, so
        // their work happens outside the disk window.
        Iterator<ValueInfo<?>> applyIterator = this.registeredValues.iterator();

        while(applyIterator.hasNext()) {
            ValueInfo<?> info = applyIterator.next();
            // A key missing from the database yields null here, and the callback then receives a
            // null value.
            this.applyValue(values.get(info.callback.getKey()), info);
            if (stopEarly != 0) {
                break;
            }
        }

    }

    /**
     * A null string skips parsing and loads null. A string that SettingKey.resolve cannot parse is
     * logged, and that callback's load is skipped while the other values are still applied.
     */
    private <T> void applyValue(String value, ValueInfo<T> info) {
        try {
            T newValue = null;
            if (value != null) {
                newValue = info.key.resolve(value);
            }

            info.callback.load(newValue);
        } catch (JSONException ex) {
            Logger.warningThrowable(this.tag, strings[1] + info.callback.getKey(), ex);
        } catch (NumberFormatException ex) {
            Logger.warningThrowable(this.tag, strings[2] + info.callback.getKey(), ex);
        }

    }

    /**
     * Works in two phases: it gathers strings under the owner's lock, then writes them without
     * that lock. A null entry means delete the key, and an absent entry leaves the stored value
     * alone.
     */
    final void saveAll() {
        int stopEarly = LoopFlags.stopEarly;
        if (disabled) {
            return;
        }
        // When storage is disabled, nothing is gathered or written.
        if (!config.getStorage().isEnabled()) {
            return;
        }

        Map<String, String> values = new HashMap<>();
        // Uses the same monitor as ConfigManager's synchronized setters, so values are read in a
        // consistent state.
        synchronized(this.owner) {
            Iterator<ValueInfo<?>> iterator = this.registeredValues.iterator();

            while(iterator.hasNext()) {
                ValueInfo<?> info = iterator.next();
                boolean isEmpty = info.callback.isEmpty();
                // An empty callback maps to null, which removes its key from the database.
                if (isEmpty) {
                    values.put(info.callback.getKey(), null);
                }

                if (!isEmpty || stopEarly != 0) {
                    try {
                        Object value = info.callback.getValue();
                        if (value == null) {
                            values.put(info.callback.getKey(), null);
                            if (stopEarly != 0) {
                                values.put(info.callback.getKey(), value.toString());
                            }
                        } else {
                            values.put(info.callback.getKey(), value.toString());
                        }
                    } catch (JSONException ex) {
                        Logger.warningThrowable(this.tag, strings[0] + info.callback.getKey(), ex);
                        config.getEventReporter().report(EventType.SETTING_SAVE_FAILED,
                                      new ErrorInfoMap(this, info, ex));
                    }
                }

                if (stopEarly != 0) {
                    break;
                }
            }
        }

        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            DatabaseEditor editor = database.getConfig().openEditor();
            try {
                Iterator<Map.Entry<String, String>> entries = values.entrySet().iterator();

                while(entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    boolean written = false;

                    // Example: {a="1", b=null} calls putString for a and remove for b.
                    if (entry.getValue() != null) {
                        editor.putString(entry.getKey(), entry.getValue());
                        written = stopEarly == 0;
                    }

                    if (!written) {
                        editor.remove(entry.getKey());
                    }

                    if (stopEarly != 0) {
                        break;
                    }
                }

                editor.setTransactionSuccessful();
                // The owner learns the new version inside the transaction, after it has been
                // marked successful.
                this.owner.reportVersion();
            } finally {
                editor.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Deletes one key in its own transaction. It ignores the disabled flag and only checks the
     * storage setting.
     */
    public void remove(String key) {
        if (config.getStorage().isEnabled()) {
            final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                DatabaseEditor editor = this.database.getConfig().openEditor();
                try {
                    editor.remove(key);
                    editor.setTransactionSuccessful();
                } finally {
                    editor.endTransaction();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    /**
     * The unit of delay is whatever DelayedRunner.scheduleAfter uses. Nothing is scheduled when
     * storage is disabled.
     */
    public void scheduleSave(long delay) {
        if (config.getStorage().isEnabled()) {
            this.timer.scheduleAfter(delay);
        }

    }

    public void saveSoon() {
        this.scheduleSave(2000L);
    }

    /**
     * Nothing in this class sets the flag back, so disabling is permanent for the instance.
     */
    public void disable() {
        this.disabled = true;
    }

    private boolean disabled = false;

    /**
     * These shared key types are created in the static block.
     */
    public static SettingKey<JSONObject> objectValue;


    public static SettingKey<JSONArray> arrayValue;

    public static SettingKey<Long> longValue;

    private static final String[] strings;
    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        objectValue = new ObjectSettingImpl();
        arrayValue = new ArraySettingImpl();
        longValue = new LongSettingImpl();
    }

    // XOR with a rotating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }
}
