/*
 * Checks a TimedRequest made by the time source. Its task should run again and again only while
 * the request is resumed and has a nonzero interval. The After hook stops the request after each
 * test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedRequestTest {
    private final AtomicInteger runs = new AtomicInteger();
    private final TimedRequest request = new SdkContext().getTimeSource().newRequest(new Flags() {
        @Override
        public void run() {
            runs.incrementAndGet();
        }
    }, null);

    @After
    public void stopRequest() {
        request.stop();
    }

    @Test
    public void runsOnlyWhileResumed() throws Exception {
        request.setInterval(20);
        Thread.sleep(80);
        // An interval alone does not start runs; over 80 ms the count stays 0.
        assertEquals(0, runs.get());

        request.resume();
        Thread.sleep(150);
        assertTrue(runs.get() > 0);

        request.pause();
        // Waiting 30 ms after pause allows for a run already under way before the count is taken.
        Thread.sleep(30);
        int whenPaused = runs.get();
        Thread.sleep(100);
        assertEquals(whenPaused, runs.get());
    }

    @Test
    public void anIntervalOfZeroStaysIdleUntilOneIsSet() throws Exception {
        request.resume();
        // Resumed and restarted with no interval set yet, the request must not run within 60 ms.
        request.restart();
        Thread.sleep(60);
        assertEquals(0, runs.get());

        request.setInterval(20);
        Thread.sleep(100);
        assertTrue(runs.get() > 0);
    }
}
