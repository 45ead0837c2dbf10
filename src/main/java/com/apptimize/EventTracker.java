/*
 * Records SDK events. Each queue method builds one payload type and passes it to
 * dispatchIfEnabled. That method drops the payload when the UploadWorker is stopped; otherwise it
 * stamps the payload with wall-clock time, elapsed realtime, the session id and a property filter,
 * then hands it to the worker through onRequest in IMMEDIATE or DEFERRED mode. Lifecycle calls and
 * sendBatch forward straight to the same worker. loadRecords and pendingCount read the backing
 * store while holding the shared StoreGuard monitor, with disk access temporarily allowed on the
 * calling thread.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Builds event records and hands them to a sync worker; reads stored records back
 */
public class EventTracker {
    /**
     * Serves as the monitor around store reads and also supplies count(), which pendingCount adds
     * to the stored row count.
     */
    final StoreGuard lock;
    final AsyncTaskRunner scheduler;
    final SdkContext settings;
    final ConfigSupplier store;
    EventLogger eventLogger;
    /**
     * Read once from the settings timings and stamped on every dispatched builder.
     */
    final long sessionId;
    private static final String tag = EventTracker.class.getSimpleName();
    private final PropertyStore reader;
    private UploadWorker worker;
    final RequestSender sender;

    public static boolean debug;

    public EventTracker(ConfigSupplier store, PropertyStore reader, RequestSender sender,
                        SdkContext settings, StoreGuard lock, AsyncTaskRunner scheduler) {
        this.store = store;
        this.reader = reader;
        this.sender = sender;
        this.scheduler = scheduler;
        this.settings = settings;
        this.lock = lock;
        this.sessionId = settings.getTimings().getSessionId();
        try {
            // Registers two callbacks, found by reflection, and binds them to the storage. If a
            // lookup throws, the error is logged, eventLogger stays null and construction
            // continues.
            eventLogger = new CacheEntryBuilder(this)
                    .register(strings[0], EventTracker.class
                            .getDeclaredMethod("", BaseBuilder.class,
                                    DispatchMode
                                            .class))
                    .register(strings[1], EventTracker.class
                            .getDeclaredMethod("",
                                    String.class))
                    .setSource(settings.getStorage());
        } catch (NoSuchMethodException e) {
            Logger.errorForcedThrowable(tag, strings[2], e);
        }
        // Created last, so the worker receives this only after the final fields have been
        // assigned.
        worker = createWorker();
    }

    /**
     * The lifecycle methods only delegate; worker is assigned only here in the constructor and is
     * never null afterwards.
     */
    public void enqueue(String name) {
        worker.enqueue(name);
    }

    public void flush() {
        worker.flush();
    }

    public void start() {
        worker.start();
    }

    public void stop() {
        worker.stop();
    }

    // Passes a stamped request on to the worker
    protected void onRequest(BaseBuilder<?, ?> request, DispatchMode option) {
        // Overridable hook between stamping and the worker; a subclass can intercept or drop a
        // request here.
        dispatch(request, option);
    }

    // Queues a named record with a source and properties
    protected void queueAction(String key, EventSource source, Map<String, Object> data) {
        BaseBuilder<?, ?> builder = KeyedRecord.create().setName(key)
               .setSource(source).setProperties(data);
        // Actions, updates, refreshes, batches and id sets go out in IMMEDIATE mode; plain named
        // events, sync requests and record lists use DEFERRED.
        dispatchIfEnabled(builder, DispatchMode.IMMEDIATE);
    }

    // Queues a named record with values
    protected void queueEvent(String key, Map<String, Object> data) {
        BaseBuilder<?, ?> builder = ValuesPayload.create().setName(key).setValues(data);
        dispatchIfEnabled(builder, DispatchMode.DEFERRED);
    }

    // Queues a record for the given entry
    protected void queueUpdate(EntryRecord entry) {
        BaseBuilder<?, ?> builder = TimedRecord.create().setKey(entry.getKey())
                .setEntry(entry);
        dispatchIfEnabled(builder, DispatchMode.IMMEDIATE);
    }

    // Queues a sync record
    protected void queueSync() {
        BaseBuilder<?, ?> builder = RequestPayload.create();
        dispatchIfEnabled(builder, DispatchMode.DEFERRED);
    }

    // Queues a refresh record
    protected void queueRefresh() {
        BaseBuilder<?, ?> builder = LimitedPayload.create();
        dispatchIfEnabled(builder, DispatchMode.IMMEDIATE);
    }

    // Queues a record with a count, ids and entries
    protected void queueBatch(int count, Set<Long> ids, List<EntryRecord> entries) {
        BaseBuilder<?, ?> builder = CountedIdsPayload.create().setTotal(count)
                .setIds(ids).setEntries(entries);
        dispatchIfEnabled(builder, DispatchMode.IMMEDIATE);
    }

    // Queues an ids record
    protected void queueIds(Set<Long> ids, List<EntryRecord> entries) {
        // Besides the filter that stamping adds later, this payload also receives the property
        // filter as its entries key, computed at this moment.
        BaseBuilder<?, ?> builder = IdSetPayload.create().setIds(ids).setEntries(entries).setEntriesKey(reader.filter(
                PropertyStore.createFilter()));
        dispatchIfEnabled(builder, DispatchMode.IMMEDIATE);
    }

    // Does nothing by default
    protected void onRecords(List<ClientContext> list) {

    }

    // Queues a record holding the given list
    protected void queueRecords(List<ClientContext> events) {
        BaseBuilder<?, ?> builder = RecordListSerializer.create().setRecords(events);
        dispatchIfEnabled(builder, DispatchMode.DEFERRED);
    }

    // Reads all stored records
    protected List<JSONObject> loadRecords() {
        settings.getStorage().sync();
        List<JSONObject> result = new ArrayList<>();
        // Disk access is allowed on this thread only for the read; the previous policy is restored
        // in finally, even if the read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SessionManager config = store.getConfig();
            synchronized (lock) {
                // Unlike pendingCount, this path calls begin() on the guard before opening the
                // reader.
                lock.begin();
                StoreTransaction transaction = config.openReader();
                try {
                    // If getAllRows throws, the transaction is still ended without being marked
                    // successful, and the exception propagates.
                    result = transaction.getAllRows();
                    transaction.setTransactionSuccessful();
                } finally {
                    transaction.endTransaction();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return result;
    }

    // Test if any events are pending
    protected boolean hasPending() {
        // Disabled storage reports nothing pending without touching the store.
        if (!settings.getStorage().isEnabled()) {
            return false;
        }
        return pendingCount() != 0;
    }

    // Return the number of pending events
    protected int pendingCount() {
        settings.getStorage().sync();
        int result = 0;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SessionManager config = store.getConfig();
            synchronized (lock) {
                StoreTransaction transaction = config.openReader();
                try {
                    // Stored rows plus the guard's count; for example, 3 rows and 2 counted by the
                    // guard give 5.
                    result = transaction.getCount() + lock.count();
                    transaction.setTransactionSuccessful();
                } finally {
                    transaction.endTransaction();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return result;
    }

    // Hands a batch of stored events and the connection to the worker
    protected void sendBatch(List<JSONObject> events, HttpURLConnection connection) {
        worker.sendBatch(events, connection);
    }

    private void dispatch(BaseBuilder<?, ?> request, DispatchMode option) {
        worker.dispatch(request, option);
    }

    // Stamps and passes on a record unless the worker is stopped
    void dispatchIfEnabled(BaseBuilder<?, ?> record, DispatchMode option) {
        // A stopped worker turns every queue method into a silent no-op: nothing is stamped or
        // queued.
        if (worker.isStopped())
            return;
        stampRequest(record);
        onRequest(record, option);
    }

    private void stampRequest(BaseBuilder<?, ?> request) {
        // now() is passed as minDelay and becomes the min time; elapsedRealtime() is passed as
        // maxDelay and becomes the max time.
        applyTiming(request, settings.getTimings().now(), settings.getTimings().elapsedRealtime());
    }

    // Adds timing information and the filter key
    private void applyTiming(BaseBuilder<?, ?> request, long minDelay, long maxDelay) {
        // Timing values are written before the filter key, both on the same builder.
        applyTimingValues(request, minDelay, maxDelay);
        attachId(request);
    }

    //     Called to set the filter key
    private void attachId(BaseBuilder<?, ?> request) {
        request.setFilter(reader.filter(PropertyStore.createFilter()));
    }

    //     Called to add timing information to a request
    private void applyTimingValues(BaseBuilder<?, ?> request, long minDelay, long maxDelay) {
        request.setMinTime(minDelay);
        request.setMaxTime(maxDelay);
        request.setSessionId(sessionId);
    }

    private UploadWorker createWorker() {
        return new UploadWorker(this);
    }

    /**
     * Registration and log names, filled by the static initializer through decode.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        debug = false;
    }

    // XORs each char with a repeating five-value key
    private static String decode(String value) {
        char[] masks = value.toCharArray();
        for (int index = 0; index < masks.length; index++) {
            int rot;
            switch (index % 5) {
                case 0:
                    rot = 119;
                    break;
                case 1:
                    rot = 102;
                    break;
                case 2:
                    rot = 111;
                    break;
                case 3:
                    rot = 85;
                    break;
                default:
                    rot = 2;
                    break;
            }
            // XOR is its own inverse, so this same pattern turns encoded chars back into plain
            // ones.
            masks[index] = (char) (masks[index] ^ rot);
        }
        return new String(masks).intern();
    }
}
