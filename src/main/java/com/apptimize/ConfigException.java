package com.apptimize;

/**
 * A configuration that reads as JSON but breaks a rule of its format. Unchecked, unlike org.json's JSONException.
 */
class ConfigException extends RuntimeException {
    /**
     * Carries only a message, with no cause.
     */
    ConfigException(String message) {
        super(message);
    }
}
