/*
 * Holds the details of one winner or instant update, fixed at construction because every field is
 * final. The kind field tells which of the two an entry is. The winner and instant-update fields
 * are separate, and the start and end times mark the entry's span.
 */
package com.apptimize;

/**
 * A winner or an instant update of the configuration that applies to the user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final InfoKind kind;
    /**
     * A boxed Long, so unlike the primitive start and end times it can hold null.
     */
    private final Long winnerVariantId;
    private final String winnerName;
    private final String instantUpdateId;
    private final String instantUpdateName;
    private final long startTime;
    private final long endTime;
    private final String customerUserId;
    private final String anonymousUserId;

    ApptimizeInstantUpdateOrWinnerInfo(InfoKind kind, Long winnerVariantId, String winnerName, String instantUpdateId,
                                       String instantUpdateName, long startTime, long endTime, String customerUserId,
                                       String anonymousUserId) {
        this.kind = kind;
        this.winnerVariantId = winnerVariantId;
        this.winnerName = winnerName;
        this.instantUpdateId = instantUpdateId;
        this.instantUpdateName = instantUpdateName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }
}
