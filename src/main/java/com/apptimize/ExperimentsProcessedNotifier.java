/*
 * Writes a fixed message to the console log and then calls onExperimentsProcessed on each listener
 * in the given list, in list order.
 */
package com.apptimize;

import java.util.List;

class ExperimentsProcessedNotifier extends Flags
{
	private static final String MESSAGE;

	/**
	 * run() loops over this list with a for-each, so changing it elsewhere during that loop can
	 * make the iterator fail for list types that check for concurrent modification.
	 */
	final List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListenersCopy;
	final ExperimentManager experimentManager;

	static {
		// Decoded by XOR-ing each character with a five-value rolling key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		MESSAGE = new String(chars).intern();
	}

	ExperimentsProcessedNotifier(ExperimentManager experimentManager, List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListenersCopy) {
		this.experimentManager = experimentManager;
		this.onExperimentsProcessedListenersCopy = onExperimentsProcessedListenersCopy;
	}

	@Override
	public void run() {
		ConsoleLog.log(MESSAGE);
		for (Apptimize.OnExperimentsProcessedListener listener : onExperimentsProcessedListenersCopy) {
			// A listener that throws ends the loop, so listeners after it in the list are not
			// called.
			listener.onExperimentsProcessed();
		}
	}
}
