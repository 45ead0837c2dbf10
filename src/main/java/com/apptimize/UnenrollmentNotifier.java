/*
 * A task that, when run, reports one unenrollment by passing the held test info and reason to the
 * held listener's onUnenrolledInTest, on whatever thread runs it.
 */
package com.apptimize;

class UnenrollmentNotifier extends Flags
{
	final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;
	final ApptimizeTestInfo testInfo;
	final Apptimize.UnenrollmentReason reason;
	final ExperimentManager experimentManager;

	UnenrollmentNotifier(ExperimentManager experimentManager, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy,
	                     ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
		this.experimentManager = experimentManager;
		this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy;
		this.testInfo = testInfo;
		this.reason = reason;
	}

	@Override
	public void run() {
		// A null listener throws NullPointerException here, not at construction.
		onTestEnrollmentChangedListenerCopy.onUnenrolledInTest(testInfo, reason);
	}
}
