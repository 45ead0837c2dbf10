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
        settings.getWorker().checkThread();
        if (snap.getVersion() < 0) {
            throw new IllegalStateException(strings[14]);
        }
        if (snap.getVersion() < lastVersion) {
            Logger.errorForced(TAG, strings[13]);
            return;
        }
        if (snap.getVersion() == lastVersion) {
            Logger.warning(TAG, strings[12]);
            return;
        }
        lastVersion = snap.getVersion();

        final Set<Object> keys = new HashSet<>();
        for (ValueSet s : snap.getScoped()) {
            keys.add(s.scope.getKey());
        }

        boolean found = false;

        final List<ValueSet> sfilter = new ArrayList<>();
        for (ValueSet scopeOverride : snapshot.getScoped()) {
            if (keys.contains(scopeOverride.scope.getKey())) {
                found = true;
            } else {
                sfilter.add(scopeOverride);
            }
        }

        if (found) {
            if (snapshot.getVersion() == snap.getVersion()) {
                if (!sfilter.equals(snapshot.getScoped())) {
                    final long next = snapshot.getVersion() + (sfilter.isEmpty() ? 0 : 1);
                    snapshot = new Update(snapshot.getSets(), sfilter, next);
                }
            } else {
                snapshot = new Update(snapshot.getSets(), sfilter, snapshot.getVersion() + 1);
            }
        }

        storage.update(readVersion());
    }

    private CacheEntry storage;
    private final PersistentStore scheduler;
    private SdkContext settings;
    private EventLogger uploader;
    Update snapshot = new Update();
    long lastVersion = -1;
    private volatile boolean stopped = false;

    static final String TAG = SyncManager.class.getSimpleName();

    public SyncManager(NodeConfigSupplier sup, SdkContext settings) {
        this.settings = settings;
        this.scheduler = new PersistentStore(this, sup, settings);

        scheduler.register(PersistentStore.PRIMARY, new PrimaryStoreHandler(this, settings));
        scheduler.register(PersistentStore.SECONDARY, new SecondaryStoreHandler(this));
        scheduler.register(PersistentStore.PRIMARY,
                new PrimaryStoreObserver(this, settings));
        Method m1;
        Method m2;
        Method m3;

        try {
            m3 = SyncManager.class.getDeclaredMethod("", long.class);
            m1 = SyncManager.class.getDeclaredMethod("", String.class,
                    double.class);
            m2 = SyncManager.class.getDeclaredMethod("", String.class,
                    double.class);

            storage = new TaskBuilder(this).register(strings[7], m3)
                    .register(strings[3], m1).register(strings[6], m2)
                    .build(settings.getWorker());

            uploader = new EventLoggerBuilder(this).register(strings[5],
                    SyncManager.class.getDeclaredMethod("", Map.class)).build(
                    settings.getWorker());

        } catch (NoSuchMethodException ex) {
            Logger.errorForcedThrowable(TAG, strings[4], ex);
        }
        start();
    }

    @Override
    public long readVersion() {
        try {
            return Strings.checksum(JsonUtils.toJavaMap(snapshot.toJson()));
        } catch (JSONException e) {
            Logger.errorThrowable(TAG, strings[15], e);
            settings.getErrorReporter().report(EventType.JSON_ERROR, e);
            return 0;
        }
    }

    @Override
    public void start() {
        scheduler.start();
    }

    @Override
    public void stop() {
        settings.getWorker().checkThread();
        scheduler.save();
    }

    @Override
    public void save() {
        settings.getWorker().checkThread();
        storage.publish(readVersion());
    }

    public synchronized void disable() {
        stopped = true;
        scheduler.disable();
    }

    protected synchronized void removeEntry(long id) {
        Logger2.traceValue(strings[0], id);
        if (stopped) return;
        ValueSet cs = (ValueSet) snapshot.getSets().get(id);
        Logger2.traceEntry(strings[1], cs);
        if (cs != null) {
            cs.clear();
            this.bumpVersion();
            storage.invoke(strings[2], readVersion(), id);
        }
    }

    protected synchronized void setNumber(String scope, double value) {
        if (stopped) return;
        for (ValueSet remap : snapshot.getSets().values()) {
            Logger.verboseForced(TAG, strings[9] + remap.scope.getName()
                    + strings[8]);
            remap.values.setNumber(scope, value);
        }

        this.bumpVersion();
        storage.invoke(strings[10], readVersion(), scope, value);
    }

    protected synchronized void incrementNumber(String scope, double value) {
        if (stopped)
            return;
        for (ValueSet remap : snapshot.getSets().values()) {
            Logger.verboseForced(TAG, strings[18]
                    + remap.scope.getName() + strings[19]);
            remap.values.incrementNumber(scope, value);
        }

        this.bumpVersion();
        storage.invoke(strings[20], this.readVersion(), scope, value);
    }

    private synchronized void bumpVersion() {
        snapshot = new Update(snapshot.getSets(), snapshot.getScoped(),
                snapshot.getVersion() + 1);
    }

    // Replace current contents of the data store with parameters.
    protected synchronized void update(Map<Long, ValueSet> sets, List<ValueSet> scoped) {
        if (sets == null) {
            sets = snapshot.getSets();
        }
        if (scoped == null) {
            scoped = snapshot.getScoped();
        }
        if (!settings.getWorker().isCurrentThread()) {
            try {
                applyMap(JsonUtils.toJavaMap(new Update(sets, scoped, -1)
                        .toJson()));
            } catch (JSONException e) {
                Logger.warning(TAG, strings[11]);
                settings.getErrorReporter().report(EventType.JSON_ERROR, e);
            }
            return;
        }
        long vnext = snapshot.getVersion() + 1;
        snapshot = new Update(sets, scoped, vnext);
        if (settings.getWorker().isCurrentThread())
            scheduler.save();
    }

    // Applies the map directly on the worker thread, otherwise hands it to the worker.
    private synchronized void applyMap(Map<Object, Object> data) {
        if (settings.getWorker().isCurrentThread()) {
            try {
                final Update parsed = Update.fromJson(
                        JsonUtils.toJsonObject(data), settings);
                update(parsed.getSets(), parsed.getScoped());
                return;
            } catch (JSONException e) {
                Logger.warning(TAG, strings[17]);
                settings.getErrorReporter().report(EventType.JSON_ERROR, e);
                return;
            }
        }
        uploader.call(strings[16], data);
    }

    private static final String[] strings;

    static {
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
