package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * The event tracker's worker: stores each record as a row, in order, and removes the rows
 * that an upload's answer acknowledged. Its tasks run on the SDK's worker thread (TaskScheduler).
 */
final class UploadWorker {
    private static final String TAG = UploadWorker.class.getSimpleName();

    final EventTracker owner;
    // Set while a flush holds the worker thread (at most a second), so that flushes come together
    final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<>();
    /**
     * Volatile, so a start or stop from any thread is seen at once.
     */
    private volatile boolean stopped;

    UploadWorker(EventTracker owner) {
        this.owner = owner;
    }

    void start() {
        stopped = false;
    }

    // Takes no more records; the waiting ones are stored
    void stop() {
        stopped = true;
        TaskScheduler.post(new StateResetTask(this));
    }

    boolean isStopped() {
        return stopped;
    }

    void enqueue(String userId) {
        TaskScheduler.post(new UserIdTask(this, userId));
    }

    void flush() {
        CountDownLatch latch = new CountDownLatch(1);
        // Only one flush waits at a time: while a latch is set, this call posts nothing.
        if (pendingLatch.compareAndSet(null, latch)) {
            TaskScheduler.post(new LatchWaitTask(this, latch));
        }
    }

    void dispatch(BaseBuilder<?, ?> request, DispatchMode mode) {
        JsonRecord record = request.build();
        synchronized (owner.lock) {
            owner.lock.add(record);
            if (mode == DispatchMode.IMMEDIATE) {
                // An immediate record starts storing at once; the others wait for the next
                // prepare.
                owner.lock.begin();
            }
        }
    }

    void sendBatch(List<JSONObject> rows, HttpURLConnection connection) {
        TaskScheduler.post(new PostEntriesTask(this, rows, connection));
    }

    // Stores the waiting records before a task works on the rows
    void prepare() {
        synchronized (owner.lock) {
            owner.lock.begin();
        }
    }

    // Records the user id that the app set
    void applyUserId(String userId) {
        owner.dispatchIfEnabled(StringPayload.create().setLabel(userId), DispatchMode.IMMEDIATE);
    }

    // Ends a flush that holds the worker thread
    void reset() {
        // getAndSet clears the latch first, so the next flush can post again; a reset with no
        // flush pending does nothing.
        CountDownLatch latch = pendingLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    // Removes the uploaded rows when the server took them
    void handleResponse(List<JSONObject> rows, HttpURLConnection connection) {
        try {
            int code = connection.getResponseCode();
            // Any code outside 200 to 299 keeps the rows for a later upload.
            if (code < 200 || code >= 300) {
                Logger.warning(TAG, "Upload answered " + code + "; the rows stay");
                return;
            }
        } catch (IOException e) {
            Logger.warningThrowable(TAG, "Upload failed; the rows stay", e);
            return;
        } finally {
            // The connection closes in every case, after the code is read.
            connection.disconnect();
        }
        // The rows are removed only after a 2xx answer.
        DatabaseEditor editor = owner.store.getConfig().openEditor();
        try {
            editor.onPayloadsReady(rows);
            editor.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if onPayloadsReady throws; setTransactionSuccessful is
            // reached only when it doesn't.
            editor.endTransaction();
        }
    }
}
