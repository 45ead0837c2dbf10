package com.apptimize;

/**
 * A step that a configuration passes before CheckpointStore applies it; it runs next when it is done.
 */
interface Preprocessor {
    /**
     * Calling next is what moves the configuration on; a step that never calls it stops the chain.
     */
    void preprocess(ConfigNode config, Flags next);
}
