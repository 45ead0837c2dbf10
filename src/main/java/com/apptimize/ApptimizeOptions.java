package com.apptimize;

/**
 * Options that the host app hands to the SDK when it starts it.
 */
public class ApptimizeOptions {

    /**
     * Log levels, from the most verbose to the most severe.
     */
    public enum LogLevel {
        /**
         * The declaration order is the verbosity order. Put a new level in its place, not at the
         * end.
         */
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        /**
         * The tag is the constant's name, so renaming a constant changes its tag.
         */
        public String getTag() {
            return name();
        }
    }

    private String deviceName;

    /**
     * @return the name the app gave this device, or null when it gave none.
     */
    public String getDeviceName() {
        return deviceName;
    }
}
