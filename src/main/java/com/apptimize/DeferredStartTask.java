/*
 * When run, hands a DeferredStartAction wrapping this task to ExecutorFactory.submit, so the start
 * work runs as a separate submitted task.
 */
package com.apptimize;

class DeferredStartTask extends Flags
{
	final ExperimentManager experimentManager;

	DeferredStartTask(ExperimentManager experimentManager) {
		this.experimentManager = experimentManager;
	}

	@Override
	public void run() {
		ExecutorFactory.submit(ExperimentManager.logTag, new DeferredStartAction(this));
	}
}
