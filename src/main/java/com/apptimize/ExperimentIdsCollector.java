/*
 * Logs a debug line made of a fixed prefix plus the caller's message. It then builds one
 * enrollment record per enrolled experiment id and queues the ids together with those records on
 * the manager's event tracker.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class ExperimentIdsCollector extends Flags
{
	private static final String LOG_PREFIX;

	final String debugMessage;
	final ExperimentManager experimentManager;

	static {
		// Decoded by XOR-ing each character with a five-value rolling key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 13;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		LOG_PREFIX = new String(chars).intern();
	}

	ExperimentIdsCollector(ExperimentManager experimentManager, String debugMessage) {
		this.experimentManager = experimentManager;
		this.debugMessage = debugMessage;
	}

	@Override
	public void run() {
		Logger.debug(ExperimentManager.logTag, LOG_PREFIX + debugMessage);

		// Records are appended in the order getEnrolledIds iterates, so the list lines up with
		// that id order.
		final List<EntryRecord> enrollmentRecords = new LinkedList<>();

		for (Iterator<Long> iterator = experimentManager.getEnrolledIds().iterator(); iterator.hasNext();) {
			long appExperimentId = iterator.next();
			enrollmentRecords.add(experimentManager.buildEnrollmentRecord(appExperimentId));
		}

		// getEnrolledIds is called again here, so the ids and the records built above correspond
		// only while the enrolled set is unchanged between the two calls.
		experimentManager.eventTracker.queueIds(experimentManager.getEnrolledIds(), enrollmentRecords);
	}
}
