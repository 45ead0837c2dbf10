/*
 * run() does nothing, so running this task has no effect.
 */
package com.apptimize;

class NoOpTask extends Flags
{
	final ExperimentManager experimentManager;

	NoOpTask(ExperimentManager experimentManager) {
		this.experimentManager = experimentManager;
	}

	@Override
	public void run() {
	}
}
