/*
 * Runs one numbered batch of Flags tasks on the calling thread. It takes the batch's list out of
 * the scheduler's batches map by number, then runs each task in list order.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

/** Executes all {@link Flags} instances in a given batch and removes it from the {@link BatchScheduler} */
class BatchRunTask extends Flags {
    final BatchScheduler batchScheduler;
    final int batchNumber;

    BatchRunTask(BatchScheduler batchScheduler, int batchNumber) {
        this.batchScheduler = batchScheduler;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        int flag = BatchScheduler.controlFlag;
        // Removing the entry before running means a later task for the same number finds nothing.
        // An unknown number returns null, and then nothing runs.
        List<Flags> batch = batchScheduler.batches.remove(Integer.valueOf(batchNumber));
        if (batch != null) {
            Iterator<Flags> iterator = batch.iterator();
            while (iterator.hasNext()) {
                Flags task = iterator.next();
                task.run();
                // The control flag is read once at the start, so a nonzero value stops the loop
                // after the first task.
                if (flag != 0) {
                    return;
                }
            }
        }
    }
}
