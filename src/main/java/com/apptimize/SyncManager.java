/*
 * Holds the current Update snapshot, the highest accepted snapshot timestamp and a persistent
 * store, changing the snapshot under the object lock. Changes swap in a new Update, usually with
 * the timestamp raised by one, then publish a checksum-based version through the cache bridge when
 * one was built. The constructor registers store handlers, finds methods by reflection to build
 * the bridge and event logger, and only then loads stored data. Data given to update off the
 * storage thread goes to the event logger as a JSON map instead of being applied.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class SyncManager implements ConfigListener {

    protected synchronized Update getSnapshot() {
        return snapshot;
    }

    protected synchronized long getLastVersion() {
        return lastVersion;
    }

    protected synchronized void applySnapshot(Update snap) {
        if (stopped) return;
        settings.getStorage().checkThread();
        // A negative timestamp throws; one below lastVersion is logged as an error and one equal
        // to it as a warning, and both are ignored. Since lastVersion starts at -1, a first
        // snapshot stamped 0 or more is accepted.
        if (snap.getTimestamp() < 0) {
            throw new IllegalStateException(strings[14]);
        }
        if (snap.getTimestamp() < lastVersion) {
            Logger.errorForced(TAG, strings[13]);
            return;
        }
        if (snap.getTimestamp() == lastVersion) {
            Logger.warning(TAG, strings[12]);
            return;
        }
        lastVersion = snap.getTimestamp();

        // Variant ids of the incoming items; current items sharing one of these ids are dropped
        // and the rest are kept in remaining.
        final Set<Object> keys = new HashSet<>();
        for (UpdateEntry item : snap.getItems()) {
            keys.add(item.variant.getVariantId());
        }

        boolean found = false;

        final List<UpdateEntry> remaining = new ArrayList<>();
        for (UpdateEntry item : snapshot.getItems()) {
            if (keys.contains(item.variant.getVariantId())) {
                found = true;
            } else {
                remaining.add(item);
            }
        }

        // The snapshot is rebuilt only if some item was dropped. With equal timestamps it is
        // raised by one unless nothing remains, e.g. snapshot 5, incoming 5, every item matched:
        // the timestamp stays 5. Otherwise it is raised by one.
        if (found) {
            if (snapshot.getTimestamp() == snap.getTimestamp()) {
                if (!remaining.equals(snapshot.getItems())) {
                    final long next = snapshot.getTimestamp() + (remaining.isEmpty() ? 0 : 1);
                    snapshot = new Update(snapshot.getEntries(), remaining, next);
                }
            } else {
                snapshot = new Update(snapshot.getEntries(), remaining, snapshot.getTimestamp() + 1);
            }
        }

        // The version is published even when nothing was dropped, as long as the incoming
        // timestamp was new.
        if (bridge != null) bridge.setVersion(getVersion());
    }

    /**
     * Stays null when a reflective lookup fails in the constructor, which is why each use checks
     * it.
     */
    private CacheEntry bridge;
    private final PersistentStore persistentStore;
    private SdkContext settings;
    private EventLogger eventLogger;
    Update snapshot = new Update();
    /**
     * Highest timestamp accepted by applySnapshot; -1 means none yet.
     */
    long lastVersion = -1;
    private volatile boolean stopped = false;

    static final String TAG = SyncManager.class.getSimpleName();

    public SyncManager(ConfigSupplier supplier, SdkContext settings) {
        this.settings = settings;
        this.persistentStore = new PersistentStore(this, supplier, settings);

        // Handlers are registered before loadFromStore runs at the end of the constructor, so
        // stored data reaches them.
        persistentStore.register(PersistentStore.objectValue, new PrimaryStoreHandler(this, settings));
        persistentStore.register(PersistentStore.longValue, new SecondaryStoreHandler(this));
        persistentStore.register(PersistentStore.objectValue,
                new PrimaryStoreObserver(this, settings));
        Method m1;
        Method m2;
        Method m3;

        // If a lookup throws, the rest of the block is skipped: bridge exists only when m3, m1 and
        // m2 were all found, eventLogger only when its method was found too, and loading still
        // runs.
        try {
            m3 = SyncManager.class.getDeclaredMethod("", long.class);
            m1 = SyncManager.class.getDeclaredMethod("", String.class,
                    double.class);
            m2 = SyncManager.class.getDeclaredMethod("", String.class,
                    double.class);

            bridge = new CacheEntryBuilder(this).register(strings[7], m3)
                    .register(strings[3], m1).register(strings[6], m2)
                    .build(settings.getStorage());

            eventLogger = new CacheEntryBuilder(this).register(strings[5],
                    SyncManager.class.getDeclaredMethod("", Map.class)).setSource(
                    settings.getStorage());

        } catch (NoSuchMethodException ex) {
            Logger.errorForcedThrowable(TAG, strings[4], ex);
        }
        loadFromStore();
    }

    @Override
    public long getVersion() {
        // The version is a checksum of the snapshot's JSON as a Java map, so it is computed from
        // content; a JSON failure is logged, reported and yields 0.
        try {
            return Strings.checksum(JsonUtils.toJavaMap(snapshot.toJson()));
        } catch (JSONException e) {
            Logger.errorThrowable(TAG, strings[15], e);
            settings.getEventReporter().report(EventType.JSON_ERROR, e);
            return 0;
        }
    }

    @Override
    public void loadFromStore() {
        persistentStore.loadAll();
    }

    @Override
    public void flushStore() {
        settings.getStorage().checkThread();
        persistentStore.saveAll();
    }

    @Override
    public void reportVersion() {
        settings.getStorage().checkThread();
        if (bridge != null) bridge.setVersion(getVersion());
    }

    public synchronized void disable() {
        stopped = true;
        persistentStore.disable();
    }

    protected synchronized void removeEntry(long id) {
        Logger.log(strings[0], id);
        if (stopped) return;
        UpdateEntry entry = snapshot.getEntries().get(id);
        Logger.log(strings[1], entry);
        // An unknown id changes nothing and logs no event; a found entry is cleared in place, the
        // timestamp raised and the removal logged with the new version.
        if (entry != null) {
            entry.clear();
            this.bumpVersion();
            if (bridge != null) bridge.logEvent(bridge.name, getVersion(), strings[2], new Object[]{id});
        }
    }

    protected synchronized void setNumber(String scope, double value) {
        if (stopped) return;
        // Every entry gets the value under the given scope, then the timestamp is raised once, not
        // per entry, and even when there are no entries.
        for (UpdateEntry entry : snapshot.getEntries().values()) {
            Logger.verboseForced(TAG, strings[9] + entry.variant.getTestName()
                    + strings[8]);
            entry.values.setNumber(scope, value);
        }

        this.bumpVersion();
        if (bridge != null) bridge.logEvent(bridge.name, getVersion(), strings[10], new Object[]{scope, value});
    }

    protected synchronized void incrementNumber(String scope, double value) {
        if (stopped)
            return;
        // Same flow as setNumber, calling incrementNumber on each entry's values instead.
        for (UpdateEntry entry : snapshot.getEntries().values()) {
            Logger.verboseForced(TAG, strings[18]
                    + entry.variant.getTestName() + strings[19]);
            entry.values.incrementNumber(scope, value);
        }

        this.bumpVersion();
        if (bridge != null) bridge.logEvent(bridge.name, this.getVersion(), strings[20], new Object[]{scope, value});
    }

    private synchronized void bumpVersion() {
        snapshot = new Update(snapshot.getEntries(), snapshot.getItems(),
                snapshot.getTimestamp() + 1);
    }

    // Replace current contents of the data store with parameters.
    protected synchronized void update(Map<Long, UpdateEntry> entries, List<UpdateEntry> items) {
        // A null argument keeps the current entries or items, so a caller can replace just one of
        // them.
        if (entries == null) {
            entries = snapshot.getEntries();
        }
        if (items == null) {
            items = snapshot.getItems();
        }
        // Off the storage thread the data becomes a JSON map with timestamp -1 and goes to
        // applyMap, which on that same thread hands it to eventLogger instead of touching the
        // snapshot.
        if (!settings.getStorage().isCurrentThread()) {
            try {
                applyMap(JsonUtils.toJavaMap(new Update(entries, items, -1)
                        .toJson()));
            } catch (JSONException e) {
                Logger.warning(TAG, strings[11]);
                settings.getEventReporter().report(EventType.JSON_ERROR, e);
            }
            return;
        }
        snapshot = new Update(entries, items, snapshot.getTimestamp() + 1);
        if (settings.getStorage().isCurrentThread())
            persistentStore.saveAll();
    }

    // Applies the map directly on the worker thread, otherwise hands it to the worker.
    private synchronized void applyMap(Map<Object, Object> data) {
        if (settings.getStorage().isCurrentThread()) {
            try {
                // Rebuilds an Update from the map and passes its entries and items to update,
                // which on this thread replaces and saves the snapshot.
                final Update parsed = Update.fromJson(
                        JsonUtils.toJsonObject(data), settings);
                update(parsed.getEntries(), parsed.getItems());
                return;
            } catch (JSONException e) {
                Logger.warning(TAG, strings[17]);
                settings.getEventReporter().report(EventType.JSON_ERROR, e);
                return;
            }
        }
        if (eventLogger != null) eventLogger.log(strings[16], data);
    }

    private static final String[] strings;

    static {
        // Decoded once at class initialization; other code reads this array by position, so
        // entries must keep their order.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // Reverses the repeating five-step XOR applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
