package com.apptimize;

/**
 * The rollout stage of this device. A device is in the rollout of a stage when the low bits
 * of its UUID, as a fraction of their range, are below the stage's fraction. The value is
 * what is logged and what an override names.
 */
public enum RolloutStage {
    UNSET(-1, 0.0),
    DISABLED(0, 0.0),
    EXCLUDED(1, 0.0),
    ENABLED(2, 1.0),
    /**
     * With fraction 0.1, a device is in when its low UUID bits fall in the lowest tenth of their
     * range; FULL's 0.01 admits one in a hundred.
     */
    LIMITED(3, 0.1),
    FULL(4, 0.01);

    private final int value;
    private final double fraction;

    RolloutStage(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() {
        return value;
    }

    public double getFraction() {
        return fraction;
    }
}
