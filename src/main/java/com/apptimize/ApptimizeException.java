package com.apptimize;

/**
 * A mistake in what the app gave the SDK (its options or properties).
 */
public class ApptimizeException extends RuntimeException {
    /**
     * Unchecked, so an SDK method can throw it without a throws clause.
     */
    public ApptimizeException(String message) {
        super(message);
    }
}
