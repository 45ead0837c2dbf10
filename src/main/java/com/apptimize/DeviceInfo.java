package com.apptimize;

/**
 * What is told about the device: its context and two values.
 */
class DeviceInfo {
    /**
     * All three are null until set.
     */
    Object context;
    Object primary;
    Object secondary;
}
