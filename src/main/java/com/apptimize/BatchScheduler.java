package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Numbered batches of tasks that a BatchRunTask runs and removes.
 */
final class BatchScheduler {
    static int controlFlag;

    /**
     * Keyed by batch number. A plain HashMap, so concurrent access needs outside guarding.
     */
    final Map<Integer, List<Flags>> batches = new HashMap<>();
}
