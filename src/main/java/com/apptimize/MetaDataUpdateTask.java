package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends Flags
{
	final CheckpointStore checkpointStore;
	final int sequenceNumber;
	final Settings3 newMetaMetaData;
	final Experiment2 newMetaData;
	final Update previousResultsV3;
	final Set variantsForced;
	final boolean variantsForcedShowHotfixes;
	final Environment3 filterState;
	final Flags completionCallback;

	MetaDataUpdateTask(CheckpointStore checkpointStore,
	                   int sequenceNumber,
	                   Settings3 newMetaMetaData,
	                   Experiment2 newMetaData,
	                   Update previousResultsV3,
	                   Set variantsForced,
	                   boolean variantsForcedShowHotfixes,
	                   Environment3 filterState,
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
		Settings3 current = checkpointStore.currentPayload();
		if (current != null) {
			if (current.getNode().getRevision() > sequenceNumber) {
				if (current.getDeviceTag() != null && DeviceId.get().equals(current.getDeviceTag())) {
					return;
				}
			}
		}
		checkpointStore.activeStore.setSettings(newMetaMetaData);

		CheckpointStore.access$500(checkpointStore, newMetaData, previousResultsV3, newMetaMetaData, variantsForced, variantsForcedShowHotfixes,
				filterState.withSequenceNumber(sequenceNumber));
		if (completionCallback != null) {
			completionCallback.run();
		}
	}
}
