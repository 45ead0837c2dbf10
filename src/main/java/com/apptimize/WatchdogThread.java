package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Posts a tick to the UI thread every interval; when a tick has not run by the next one, the UI
 * thread hangs, and the thread dumps go to ThreadDumpMonitor's HangReporter, once per hang.
 */
class WatchdogThread extends Thread {
    final ThreadDumpMonitor monitor;
    private final int intervalMs;
    private final Handler handler;
    /**
     * Volatile, since the UI thread writes ticked and another thread calls cancel while this
     * thread reads both.
     */
    private volatile boolean cancelled;
    private volatile boolean ticked;

    // handler: the UI thread's; null for the main thread's
    WatchdogThread(ThreadDumpMonitor monitor, int intervalMs, Handler handler) {
        this.monitor = monitor;
        this.intervalMs = intervalMs;
        this.handler = handler;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        Handler ui = handler != null ? handler : new Handler(Looper.getMainLooper());
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                ticked = true;
            }
        };
        boolean reported = false;
        try {
            while (!cancelled) {
                // After a report, no new tick is posted until the stuck one has run, so a hang is
                // reported once. With a 5000 ms interval and a blocked UI thread: tick posted at
                // 0, report at 5000, nothing new at 10000.
                if (ticked || !reported) {
                    ticked = false;
                    reported = false;
                    ui.post(tick);
                }
                Thread.sleep(intervalMs);
                // Checking cancelled again keeps a cancel that came during the sleep from
                // producing a report.
                if (!ticked && !reported && !cancelled) {
                    reported = true;
                    ThreadDumpMonitor.logger.report(ThreadDumpMonitor.captureThreadDumps(
                            Collections.singleton(ui.getLooper().getThread().getId())));
                }
            }
        } catch (InterruptedException e) {
            // cancelled
        }
    }
}
