package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the view tree's work on the main thread: posted tasks run in order, or at once when flushed.
 */
class Settings2 implements Runnable {
    private static final String TAG = Settings2.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> tasks = new ArrayList<Runnable>();

    /**
     * Runs the task later on the main thread.
     */
    void post(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
            if (tasks.size() == 1) {
                handler.post(this);
            }
        }
    }

    /**
     * Runs the task on the view's thread, once the view is attached.
     */
    void runOnView(View view, Runnable task) {
        view.post(task);
    }

    /**
     * Runs the posted tasks now.
     */
    void flush() {
        List<Runnable> due;
        synchronized (tasks) {
            due = new ArrayList<Runnable>(tasks);
            tasks.clear();
        }
        for (Runnable task : due) {
            task.run();
        }
    }

    /**
     * Starts an update of views, which only the main thread may make.
     */
    void beginUpdate() {
        if (!DeviceUtils.isMainThread()) {
            Logger.error(TAG, "views updated off the main thread");
        }
    }

    @Override
    public void run() {
        flush();
    }
}
