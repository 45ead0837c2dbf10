/*
 * Runs an Android message loop on its own thread and hands that loop's Looper to other threads,
 * which block in getLooper until run has prepared and published it.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private Looper looper;
    final LooperHolder owner;

    LooperThread(LooperHolder owner) {
        super();
        this.owner = owner;
    }

    public Looper getLooper() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            // An interrupt during the wait returns null instead of a Looper.
            return null;
        }
        return looper;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        readyLatch.countDown();
        Looper.loop();
    }
}
