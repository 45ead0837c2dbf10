/*
 * Checks that tasks given to TaskScheduler.post run in posting order on the worker that
 * SdkContext.getStorage returns, and that sync waits for every one of them.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    @Test
    public void postedTasksRunInOrderOnTheWorkerThread() {
        final TaskScheduler worker = new SdkContext().getStorage();
        // Both lists are synchronized because the worker writes them and the test thread reads
        // them afterwards.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Boolean> onWorker = Collections.synchronizedList(new ArrayList<Boolean>());
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            final int n = i;
            expected.add(n);
            TaskScheduler.post(new Flags() {
                @Override
                public void run() {
                    order.add(n);
                    onWorker.add(worker.isCurrentThread());
                }
            });
        }
        worker.sync();

        assertEquals(expected, order);
        assertFalse(onWorker.contains(false));
        // The test thread itself must not count as the worker thread.
        assertFalse(worker.isCurrentThread());
    }
}
