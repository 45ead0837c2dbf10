/*
 * Holds one user's state in one test as an immutable value: the test and variant names and ids,
 * the enrollment and participation times, the cycle and the two user ids. Only code in this
 * package can build one, and that code also reads testId and variantId directly.
 */
package com.apptimize;

import java.util.Date;

/**
 * What the user has of one test: the test, the variant the user is in, and when and whether the user took part.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String testKey;
    private final String testLabel;
    private final String variantName;
    final Long testId;
    private final Date firstEnrolled;
    private final Date lastParticipated;
    private final boolean participated;
    final long variantId;
    private final int version;
    private final int cycle;
    private final String customerUserId;
    private final String anonymousUserId;

    /**
     * Stores each argument as given: the dates keep the caller's references, and testId may be
     * null because it is a Long.
     */
    ApptimizeTestInfo(String testName, String testKey, String testLabel, String variantName, Long testId,
                      Date firstEnrolled, Date lastParticipated, boolean participated, long variantId, int version,
                      int cycle, String customerUserId, String anonymousUserId) {
        this.testName = testName;
        this.testKey = testKey;
        this.testLabel = testLabel;
        this.variantName = variantName;
        this.testId = testId;
        this.firstEnrolled = firstEnrolled;
        this.lastParticipated = lastParticipated;
        this.participated = participated;
        this.variantId = variantId;
        this.version = version;
        this.cycle = cycle;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    /**
     * Gives the flag passed to the constructor; it is not worked out from lastParticipated.
     */
    public boolean userHasParticipated() {
        return participated;
    }
}
