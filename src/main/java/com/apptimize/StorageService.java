package com.apptimize;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's storage thread: runs the storage tasks one after another, in the order they came.
 */
final class StorageService {
    private static final String TAG = StorageService.class.getSimpleName();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl());
    private volatile Thread thread;

    void post(final Flags task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                thread = Thread.currentThread();
                ExecutorFactory.execute(TAG, task);
            }
        });
    }

    // Waits until the tasks posted so far have run
    void sync() {
        if (Thread.currentThread() == thread) {
            return;
        }
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logger.errorThrowable(TAG, "Storage thread failed", e);
        }
    }

    // Whether this process keeps the store; a single process always does
    boolean isEnabled() {
        return true;
    }
}
