/*
 * Reports one test run to a single listener, turning firstRun into Apptimize.IsFirstTestRun.YES
 * when true and NO when false before the call.
 */
package com.apptimize;

class TestRunNotifier extends Flags
{
	final Apptimize.OnTestRunListener onTestRunListenerCopy;
	final ApptimizeTestInfo testInfo;
	final boolean firstRun;
	final ExperimentManager experimentManager;

	TestRunNotifier(ExperimentManager experimentManager, Apptimize.OnTestRunListener onTestRunListenerCopy, ApptimizeTestInfo testInfo,
	                boolean firstRun) {
		this.experimentManager = experimentManager;
		this.onTestRunListenerCopy = onTestRunListenerCopy;
		this.testInfo = testInfo;
		this.firstRun = firstRun;
	}

	@Override
	public void run() {
		onTestRunListenerCopy.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
	}
}
