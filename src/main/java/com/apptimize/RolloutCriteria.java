package com.apptimize;

/**
 * What decides the rollout stage besides the device's UUID: whether the rollout is enabled,
 * and whether sampling is bypassed (then the stage follows that switch alone).
 */
public final class RolloutCriteria {
    private final boolean samplingBypassed;
    private final boolean enabled;

    public RolloutCriteria(boolean samplingBypassed, boolean enabled) {
        this.samplingBypassed = samplingBypassed;
        this.enabled = enabled;
    }

    public boolean isSamplingBypassed() {
        return samplingBypassed;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
