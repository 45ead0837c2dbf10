/*
 * Prepares the upload worker, then waits up to one second for the latch. Afterwards it clears the
 * worker's pending latch, but only if that latch is still this one.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends Flags
{
	final UploadWorker outer;
	final CountDownLatch latch;

	LatchWaitTask(UploadWorker outer, CountDownLatch latch) {
		this.outer = outer;
		this.latch = latch;
	}

	@Override
	public void run() {
		try {
			outer.prepare();
			// A timeout is treated the same as a countdown; either way, the compareAndSet below
			// runs.
			latch.await(1, TimeUnit.SECONDS);
			outer.pendingLatch.compareAndSet(latch, null);
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}
}
