package com.apptimize;

class MetaDataLoadTask extends Flags
{
	final Experiment2 metaData;
	final String urlHash;
	final String etag;
	final boolean force;
	final ExperimentManager experimentManager;

	MetaDataLoadTask(ExperimentManager experimentManager, Experiment2 metaData, String urlHash, String etag, boolean force) {
		this.experimentManager = experimentManager;
		this.metaData = metaData;
		this.urlHash = urlHash;
		this.etag = etag;
		this.force = force;
	}

	@Override
	public void run() {
		experimentManager.sendEvent(metaData, urlHash, etag, force);
	}
}
