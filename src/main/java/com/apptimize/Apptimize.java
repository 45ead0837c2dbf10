package com.apptimize;

/**
 * The SDK's public entry point for the host app.
 */
public class Apptimize {
    static boolean D;
    static boolean controlFlag;

    /**
     * Why a test stopped applying to the user.
     */
    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED,
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER
    }
}
