/*
 * When run, forwards its four captured values to ExperimentManager.sendEvent. The constructor
 * parameters fill differently named fields, in the order variant, metricName, eventType, then the
 * boolean.
 */
package com.apptimize;

class MetaDataLoadTask extends Flags
{
	final V4Config metaData;
	final String urlHash;
	final String etag;
	final boolean force;
	final ExperimentManager experimentManager;

	MetaDataLoadTask(ExperimentManager experimentManager, V4Config variant, String metricName, String eventType, boolean preventListenerCallback) {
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
