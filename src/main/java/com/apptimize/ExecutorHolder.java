/*
 * Creates shared executors once, when the class is first initialized, and exposes them as static
 * constants for background work across the program. The static block runs top to bottom, so TAG is
 * already set when it is passed to ExecutorFactory to build the thread pool. Both single-thread
 * executors run their tasks one at a time.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorHolder
{
    public static final String TAG;
    public static final ScheduledExecutorService scheduledExecutor;
    public static final ExecutorService executor;
    public static final ThreadPoolExecutor threadPool;
    
    static {
        TAG = ExecutorHolder.class.getSimpleName();
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        executor = Executors.newSingleThreadExecutor();
        threadPool = ExecutorFactory.create(ExecutorHolder.TAG, null, new ThreadFactoryImpl());
    }
}
