/*
 * Names each new thread with the pool tag and a counter held by this factory.
 */
package com.apptimize;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon threads of the SDK's pool.
 */
class ThreadFactoryImpl implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // Numbers start at 1 per factory, e.g. TAG-1, TAG-2.
        Thread thread = new Thread(runnable, ExecutorHolder.TAG + "-" + count.incrementAndGet());
        // Daemon threads don't keep the JVM alive on their own.
        thread.setDaemon(true);
        return thread;
    }
}
