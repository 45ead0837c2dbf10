/*
 * Runs a chain of preprocessors. With a null list, it runs the completion callback at once.
 * Otherwise, the head preprocesses the metadata and receives a continuation, built from the
 * metadata, the remaining tail and the callback, that carries the chain forward.
 */
package com.apptimize;

final class PreprocessTask extends Flags
{
	final PreprocessorList preprocessors;
	final Flags completionCallback;
	final ConfigNode metaData;

	PreprocessTask(PreprocessorList preprocessors, Flags completionCallback, ConfigNode metaData) {
		this.preprocessors = preprocessors;
		this.completionCallback = completionCallback;
		this.metaData = metaData;
	}

	@Override
	public void run() {
		if (preprocessors == null) {
			completionCallback.run();
		}
		else {
			((Preprocessor) preprocessors.head()).preprocess(metaData,
					CheckpointStore.callBuildUpdate(metaData, preprocessors.tail(), completionCallback));
		}
	}
}
