package com.apptimize;

/**
 * The step of a configuration for this device: the configuration goes on unchanged; what the merge builds for the
 * device is kept by its DeviceIdProvider.
 */
class DeviceRecord implements Preprocessor {
    DeviceRecord(DeviceIdProvider provider) {
    }

    @Override
    public void preprocess(ConfigNode config, Flags next) {
        // The next step runs at once on the caller's thread; the provider is not kept.
        next.run();
    }
}
