/*
 * When run, submits a ResultsUpdateAction wrapping this task to ExecutorFactory.submit under the
 * CheckpointStore tag, so the new results reach that action.
 */
package com.apptimize;

class ResultsUpdateTask extends Flags {
	final CheckpointStore checkpointStore;
	final Update newResultsV3;

	ResultsUpdateTask(CheckpointStore checkpointStore, Update newResultsV3) {
		this.checkpointStore = checkpointStore;
		this.newResultsV3 = newResultsV3;
	}

	@Override
	public void run() {
		ExecutorFactory.submit(CheckpointStore.TAG, new ResultsUpdateAction(this));
	}
}
