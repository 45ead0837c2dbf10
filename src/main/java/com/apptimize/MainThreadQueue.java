package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the view tree's work on the main thread: posted tasks run in order, or at once when flushed; an enqueued
 * action runs against the current activity.
 */
class MainThreadQueue implements Runnable {
    private static final String TAG = MainThreadQueue.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> tasks = new ArrayList<Runnable>();
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    /**
     * Runs the task later on the main thread.
     */
    void post(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
            // Posts once per batch: only the first task queued since the last flush schedules
            // run(), and later ones ride along.
            if (tasks.size() == 1) {
                handler.post(this);
            }
        }
    }

    /**
     * Runs the task on the view's thread, once the view is attached.
     */
    void runOnView(View view, Runnable task) {
        // Goes to the view's own queue, so flush() and reset() never touch it.
        view.post(task);
    }

    /**
     * Runs the posted tasks now.
     */
    void flush() {
        List<Runnable> due;
        synchronized (tasks) {
            // Copied and cleared under the lock, then run outside it, so a task may post again;
            // such tasks run in the next batch.
            due = new ArrayList<Runnable>(tasks);
            tasks.clear();
        }
        for (Runnable task : due) {
            task.run();
        }
    }

    /**
     * Checks that the caller runs on the main thread, which alone may touch views.
     */
    void checkThread() {
        if (!DeviceUtils.isMainThread()) {
            // It only logs, and the caller carries on.
            Logger.error(TAG, "views updated off the main thread");
        }
    }

    /**
     * Runs the action later on the main thread, against the activity that is current then (none: it is dropped).
     */
    void enqueue(ActivityAction action) {
        post(new ActivityTask(this, action));
    }

    /**
     * Drops the tasks not run yet.
     */
    void reset() {
        // A run() already posted still fires and finds an empty list, or only the tasks posted
        // since.
        synchronized (tasks) {
            tasks.clear();
        }
    }

    void setActivity(Activity current) {
        // Weak, so a destroyed activity can still be collected.
        activity = new WeakReference<Activity>(current);
    }

    Activity getActivity() {
        return activity.get();
    }

    void releaseActivity(Activity gone) {
        // Cleared only when the leaving activity is the current one, so a late release does not
        // drop a newer activity.
        if (activity.get() == gone) {
            activity.clear();
        }
    }

    /**
     * Checks that the activity is the current one.
     */
    void checkActivity(Activity expected) {
        if (activity.get() != expected) {
            Logger.error(TAG, "not the current activity: " + expected);
        }
    }

    @Override
    public void run() {
        flush();
    }
}
