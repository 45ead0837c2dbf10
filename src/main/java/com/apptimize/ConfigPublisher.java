package com.apptimize;

/**
 * Where CheckpointStore hands a configuration to be applied again, off the caller's thread (the engine).
 */
interface ConfigPublisher {
    void sendEventAsync(Experiment2 config, String eventName, String tracker, boolean immediate);
}
