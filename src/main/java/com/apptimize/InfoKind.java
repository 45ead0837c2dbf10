package com.apptimize;

/**
 * What an ApptimizeInstantUpdateOrWinnerInfo tells of.
 */
public enum InfoKind {
    /**
     * Public: apps see these values, so renaming one changes the API.
     */
    WINNER,
    INSTANT_UPDATE
}
