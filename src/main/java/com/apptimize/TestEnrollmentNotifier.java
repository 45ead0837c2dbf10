/*
 * Writes a fixed message to the console log, then tells a single listener that the user was
 * enrolled in the test described by testInfo.
 */
package com.apptimize;

class TestEnrollmentNotifier extends Flags
{
	private static final String MESSAGE;

	/**
	 * Invoked in run() without a null check, so it must be non-null.
	 */
	final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;
	final ApptimizeTestInfo testInfo;
	final ExperimentManager experimentManager;

	static {
		// Decoded by XOR-ing each character with a five-value rolling key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		MESSAGE = new String(chars).intern();
	}

	TestEnrollmentNotifier(ExperimentManager experimentManager, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy,
	                       ApptimizeTestInfo testInfo) {
		this.experimentManager = experimentManager;
		this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy;
		this.testInfo = testInfo;
	}

	@Override
	public void run() {
		ConsoleLog.log(MESSAGE);
		// The log line is written before this call, so it appears even if the listener throws.
		onTestEnrollmentChangedListenerCopy.onEnrolledInTest(testInfo);
	}
}
