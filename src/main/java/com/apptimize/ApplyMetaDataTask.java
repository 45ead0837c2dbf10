/*
 * Captures everything needed to apply a metadata update. When run, it logs a debug message, passes
 * the captured values to CheckpointStore.callApplyUpdate, and then runs the completion callback.
 * All fields are final and set once in the constructor, so run() works from the values given at
 * construction, not from values looked up later.
 */
package com.apptimize;

import java.util.Set;

class ApplyMetaDataTask extends Flags
{
	private static final String LOG_MESSAGE;

	final CheckpointStore checkpointStore;
	final ConfigNode metaData;
	final Update resultsV3;
	final StoredConfig metaMetaData;
	final Set variantsForced;
	final boolean variantsForcedShowHotfixes;
	final TargetingEnvironment filterState;
	/**
	 * Invoked at the end of run() without a null check, so it must be non-null.
	 */
	final Flags completionCallback;

	static {
		// Decoded by XOR-ing each character with a five-value rolling key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 105;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		LOG_MESSAGE = new String(chars).intern();
	}

	ApplyMetaDataTask(CheckpointStore checkpointStore,
	                  ConfigNode metaData,
	                  Update resultsV3,
	                  StoredConfig metaMetaData,
	                  Set variantsForced,
	                  boolean variantsForcedShowHotfixes,
	                  TargetingEnvironment filterState,
	                  Flags completionCallback) {
		this.checkpointStore = checkpointStore;
		this.metaData = metaData;
		this.resultsV3 = resultsV3;
		this.metaMetaData = metaMetaData;
		this.variantsForced = variantsForced;
		this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
		this.filterState = filterState;
		this.completionCallback = completionCallback;
	}

	@Override
	public void run() {
		Logger.debug(CheckpointStore.TAG, LOG_MESSAGE);
		CheckpointStore.callApplyUpdate(checkpointStore, metaData, resultsV3, metaMetaData, variantsForced, variantsForcedShowHotfixes, filterState);
		// The callback runs only after callApplyUpdate returns normally; if that call throws, the
		// callback is skipped.
		completionCallback.run();
	}
}
