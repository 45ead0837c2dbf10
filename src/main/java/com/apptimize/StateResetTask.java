/*
 * Prepares the upload worker and then resets it, always in that order.
 */
package com.apptimize;

class StateResetTask extends Flags
{
	final UploadWorker outer;

	StateResetTask(UploadWorker outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.prepare();
		outer.reset();
	}
}
