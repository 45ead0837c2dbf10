package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates the SDK's thread pools and runs its tasks so that a failing task is logged, not lost.
 */
final class ExecutorFactory {
    private static final int KEEP_ALIVE_SECONDS = 30;

    private ExecutorFactory() {
    }

    static ThreadPoolExecutor create(String tag, Integer maxThreads, ThreadFactory threadFactory) {
        // A null limit gives one thread per available processor, for example 8 threads on an
        // eight-core device.
        int threads = maxThreads != null ? maxThreads : Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // beyond threads. Extra tasks wait in the queue.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        // Idle threads, core ones included, end after 30 seconds, so an unused pool holds no
        // threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    static void execute(String tag, Flags task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.errorForcedThrowable(tag, e.toString(), e);
        }
    }

    static void submit(String tag, Flags task) {
        submitNamed(tag, task, null);
    }

    /**
     * Runs the task on the SDK's pool, on a thread that carries the given name (if any) while it runs.
     */
    static void submitNamed(final String tag, final Flags task, final String name) {
        ExecutorHolder.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String poolName = thread.getName();
                if (name != null) {
                    thread.setName(name);
                }
                try {
                    execute(tag, task);
                } finally {
                    // The pool thread's own name is restored even when the task throws, so a
                    // reused thread never keeps a task's name.
                    thread.setName(poolName);
                }
            }
        });
    }
}
