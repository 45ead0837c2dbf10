/*
 * Wraps an ExecutorService and queues one BackgroundTask, built from this runner and the given
 * flags, on each submit call; the returned Future is discarded.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

public class AsyncTaskRunner {
    static final String className = AsyncTaskRunner.class.getSimpleName();

    private final ExecutorService executor;

    public AsyncTaskRunner(ExecutorService executor)
    {
        this.executor = executor;
    }

    public void submit(Flags flags)
    {
        executor.submit(new BackgroundTask(this, flags));
    }
}
