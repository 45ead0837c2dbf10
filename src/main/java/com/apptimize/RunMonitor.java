package com.apptimize;

/**
 * Watches the tasks that TaskScheduler runs: each run starts on a thread and then finishes.
 */
interface RunMonitor {
    /**
     * Each run reports one of the two start calls first, then onRunFinished.
     */
    void onSerializedRun(Flags task);

    void onMainThreadRun(Flags task);

    void onRunFinished();
}
