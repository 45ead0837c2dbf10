package com.apptimize;

class MetaDataLoadTask extends Flags
{
	final Experiment2 metaData;
	final String urlHash;
	final String etag;
	final boolean force;
	final ExperimentManager experimentManager;

	MetaDataLoadTask(ExperimentManager experimentManager, Experiment2 variant, String metricName, String eventType, boolean preventListenerCallback) {
		this.experimentManager = experimentManager;
		this.metaData = variant;
		this.urlHash = metricName;
		this.etag = eventType;
		this.force = preventListenerCallback;
	}

	@Override
	public void run() {
		experimentManager.sendEvent(metaData, urlHash, etag, force);
	}
}
