/*
 * Reports one experiment run to a single listener, passing the variant's test name, its variant
 * name and the firstRun flag captured at construction.
 */
package com.apptimize;

class ExperimentRunNotifier extends Flags
{
	final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;
	final Variant abVariant;
	final boolean firstRun;
	final ExperimentManager experimentManager;

	ExperimentRunNotifier(ExperimentManager experimentManager, Apptimize.OnExperimentRunListener onExperimentRunListenerCopy,
	                      Variant abVariant, boolean firstRun) {
		this.experimentManager = experimentManager;
		this.onExperimentRunListenerCopy = onExperimentRunListenerCopy;
		this.abVariant = abVariant;
		this.firstRun = firstRun;
	}

	@Override
	public void run() {
		onExperimentRunListenerCopy.onExperimentRun(abVariant.getTestName(), abVariant.getVariantName(), firstRun);
	}
}
