/*
 * Runs whatever runnable the enclosing ScheduledRunnable holds at the moment run() is called.
 */
package com.apptimize;

class RunnableDelegate extends Flags
{
	final ScheduledRunnable outer;

	RunnableDelegate(ScheduledRunnable outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.runnable.run();
	}
}
