package com.apptimize;

/**
 * The last step that a configuration passes before it applies: it goes on unchanged.
 */
class UpdateSource implements Preprocessor {
    @Override
    public void preprocess(ConfigNode config, Flags next) {
        // Runs the next step at once and passes the configuration unchanged.
        next.run();
    }
}
