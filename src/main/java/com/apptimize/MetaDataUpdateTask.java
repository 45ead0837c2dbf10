/*
 * Applies a new metadata payload unless the stored payload is newer and carries this device's tag.
 * When applied, it stores the new settings in the active store, then merges results through
 * CheckpointStore.callMergeResults, using a targeting environment stamped with this task's
 * sequence number. Finally it runs the optional callback.
 */
package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends Flags
{
	final CheckpointStore checkpointStore;
	final int sequenceNumber;
	final StoredConfig newMetaMetaData;
	final V4Config newMetaData;
	final Update previousResultsV3;
	final Set variantsForced;
	final boolean variantsForcedShowHotfixes;
	final TargetingEnvironment filterState;
	final Flags completionCallback;

	MetaDataUpdateTask(CheckpointStore checkpointStore,
	                   int sequenceNumber,
	                   StoredConfig newMetaMetaData,
	                   V4Config newMetaData,
	                   Update previousResultsV3,
	                   Set variantsForced,
	                   boolean variantsForcedShowHotfixes,
	                   TargetingEnvironment filterState,
	                   Flags completionCallback) {
		this.checkpointStore = checkpointStore;
		this.sequenceNumber = sequenceNumber;
		this.newMetaMetaData = newMetaMetaData;
		this.newMetaData = newMetaData;
		this.previousResultsV3 = previousResultsV3;
		this.variantsForced = variantsForced;
		this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
		this.filterState = filterState;
		this.completionCallback = completionCallback;
	}

	@Override
	public void run() {
		StoredConfig current = checkpointStore.currentPayload();
		if (current != null) {
			// The task skips only when both conditions hold. For example, a stored revision of 7
			// with a matching device tag and a sequenceNumber of 5 returns early, while the same
			// case with a different or null tag goes on.
			if (current.getNode().getRevision() > sequenceNumber) {
				if (current.getDeviceTag() != null && DeviceId.get().equals(current.getDeviceTag())) {
					return;
				}
			}
		}
		checkpointStore.activeStore.setSettings(newMetaMetaData);

		CheckpointStore.callMergeResults(checkpointStore, newMetaData, previousResultsV3, newMetaMetaData, variantsForced, variantsForcedShowHotfixes,
				filterState.withSequenceNumber(sequenceNumber));
		// Unlike in ApplyMetaDataTask, the callback may be null here, and the early return above
		// skips it along with the store and merge steps.
		if (completionCallback != null) {
			completionCallback.run();
		}
	}
}
