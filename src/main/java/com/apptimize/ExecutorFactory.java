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
        int threads = maxThreads != null ? maxThreads : Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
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
}
