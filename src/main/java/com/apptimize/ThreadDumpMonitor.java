/*
 * Runs one watchdog thread while the app is in the foreground and builds thread dump reports. The
 * constructor registers with the foreground monitor and starts the watchdog unless the app is
 * already in the background. The resume and pause callbacks start it and the background callback
 * stops it. captureThreadDumps splits thread stacks into a user group and a remaining group, each
 * sorted by the shared comparator.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class ThreadDumpMonitor implements AppLifecycleListener {

    static final String className = ThreadDumpMonitor.class.getSimpleName();
    private static final String threadClassName = WatchdogThread.class.getName();
    /**
     * Null means no watchdog is running. startWatchdog installs one only through compareAndSet
     * from null, and stopWatchdog swaps it back to null, so at most one runs at a time.
     */
    private AtomicReference<WatchdogThread> watchdogRef = new AtomicReference<>(null);
    /**
     * Static, so each new instance replaces the reporter seen by every instance.
     */
    static HangReporter logger;

    private static Comparator<Thread> threadOrder = new ThreadOrderComparator();

    public ThreadDumpMonitor(HangReporter logger, ForegroundMonitor foregroundMonitor) {
        Logger.debugRemote(className, "");
        ThreadDumpMonitor.logger = logger;
        if (foregroundMonitor != null) {
            foregroundMonitor.addListener(this);
            // Already in the background, so the watchdog waits for a later resume callback.
            if (!foregroundMonitor.isInBackground()) {
                startWatchdog();
            }
        } else {
            // Without a monitor nothing here is registered for background callbacks, so the
            // watchdog is started at once.
            startWatchdog();
        }
    }

    // ForegroundTracker calls onBackground once the app has settled in the background
    @Override
    public void onBackground() {
        stopWatchdog();
    }

    // the app's first launch
    @Override
    public void onActivityResumed(Activity activity) {
        startWatchdog();
    }

    // the app's return from the background
    @Override
    public void onActivityPaused(Activity activity) {
        startWatchdog();
    }

    private void startWatchdog() {
        // A candidate thread is built on every call; if one is already installed the compareAndSet
        // fails and this candidate is never started.
        WatchdogThread watchdog = new WatchdogThread(this, 5000, null);

        if (this.watchdogRef.compareAndSet(null, watchdog)) {
            Logger.debugRemote(className, "");
            watchdog.setName("");
            watchdog.start();
        }
    }

    private void stopWatchdog() {
        // The reference is cleared before cancelling, so a later start can install a fresh
        // watchdog while the old one shuts down. interrupt breaks it out of any blocking sleep or
        // wait.
        final WatchdogThread watchdog = this.watchdogRef.getAndSet(null);
        if (watchdog != null) {
            Logger.debugRemote(className, "");
            watchdog.cancel();
            watchdog.interrupt();
        }
    }

    static ThreadDumpReport captureThreadDumps(Set<Long> uiThreadIds) {
        Thread mainThread = Looper.getMainLooper() != null ? Looper.getMainLooper().getThread() : null;

        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();

        // add the main thread with its current stack trace if it is missing
        if (mainThread != null && !allStackTraces.containsKey(mainThread)) {
            allStackTraces.put(mainThread, mainThread.getStackTrace());
        }

        // Both maps are sorted by threadOrder. Threads the comparator ranks equal share one entry,
        // and the later one replaces the earlier.
        Map<Thread, String> userThreadDumps = new TreeMap<>(threadOrder);
        Map<Thread, String> allThreadDumps = new TreeMap<>(threadOrder);

        // Acts as an out-parameter; formatStackTrace resets it for each thread and sets it when
        // the watchdog class appears in the stack.
        AtomicBoolean watchdogThreadFound = new AtomicBoolean();
        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
            // Threads with empty stacks are skipped and are left out of both counts.
            if (entry.getValue() != null && entry.getValue().length > 0) {
                final String threadDump = formatStackTrace(entry.getValue(), watchdogThreadFound);
                // A thread goes to the user group if its id is in uiThreadIds or if any of its
                // frames runs inside the watchdog class. For example, the watchdog thread itself
                // lands there even when its id is not listed.
                if (uiThreadIds.contains(entry.getKey().getId()) || watchdogThreadFound.get()) {
                    userThreadDumps.put(entry.getKey(), threadDump);
                } else {
                    allThreadDumps.put(entry.getKey(), threadDump);
                }
            }
        }

        return new ThreadDumpReport(
                formatThreadDumps(userThreadDumps, mainThread),
                userThreadDumps.size(),
                formatThreadDumps(allThreadDumps, mainThread),
                allThreadDumps.size());
    }

    /**
     * Formats the given thread dumps into a single string, in the order of the map.
     *
     * @return a string containing the formatted list of thread dumps
     */
    private static String formatThreadDumps(Map<Thread, String> threadDumps, Thread mainThread) {
        StringBuilder buf = new StringBuilder();

        for (Map.Entry<Thread, String> entry : threadDumps.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                // Identity comparison marks the main thread's entry with an extra prefix.
                if (entry.getKey() == mainThread) {
                    buf.append("");
                }
                buf.append(describeThread(entry.getKey()));
                buf.append("");
                buf.append(entry.getValue());
                buf.append("");
            }
        }

        return buf.toString();
    }

    private static String describeThread(Thread thread) {
        return thread.getName() + " " + thread.getState();
    }

    private static String formatStackTrace(StackTraceElement[] stackTraceElements, AtomicBoolean watchdogThreadFound) {
        // Resetting first keeps a true left over from the previous thread from carrying into this
        // one.
        watchdogThreadFound.set(false);

        if (stackTraceElements == null || stackTraceElements.length == 0) {
            return "";
        }

        StringBuilder buf = new StringBuilder();

        for (StackTraceElement ste : stackTraceElements) {
            if (buf.length() > 0) {
                buf.append("");
            }

            // Compares against the fully qualified name, the same form
            // StackTraceElement.getClassName returns.
            if (ste.getClassName().equals(threadClassName)) {
                watchdogThreadFound.set(true);
            }

            buf.append(ste.toString());
        }

        return buf.toString();
    }
}
