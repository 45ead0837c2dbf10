/*
 * Checks how SamplingManager.initialize picks a rollout stage from a RolloutCriteria pair and the
 * install UUID. The helper initializes the static manager, then maps the state value it stores
 * back to the RolloutStage constant with that value. The cases run in sequence against the one
 * static manager, each initializing it again with its own UUID and criteria.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SamplingManagerTest {
    // The low 28 bits of the UUID, as a fraction of their range: 0, about 0.03, and 1.
    private static final String LOW = "00000000-0000-0000-0000-000000000000";
    private static final String MID = "00000000-0000-0000-0000-000000800000";
    private static final String HIGH = "00000000-0000-0000-0000-00000fffffff";

    private static RolloutStage stage(String uuid, boolean bypassed, boolean enabled) {
        SamplingManager.initialize(RuntimeEnvironment.getApplication(), uuid, new RolloutCriteria(bypassed, enabled));
        for (RolloutStage stage : RolloutStage.values()) {
            if (stage.getValue() == SamplingManager.getStateValue()) {
                return stage;
            }
        }
        // A state value that matches no stage fails the test, with that value as the message.
        throw new AssertionError(SamplingManager.getStateValue());
    }

    @Test
    public void theStageFollowsTheCriteriaAndTheUuidsLowBits() {
        assertEquals(RolloutStage.ENABLED, stage(HIGH, true, true));
        assertEquals(RolloutStage.DISABLED, stage(LOW, true, false));

        // With the first flag off and the second on, the UUID's position picks the stage: 0 gives
        // FULL, about 0.03 gives ENABLED, and 1 gives EXCLUDED.
        assertEquals(RolloutStage.FULL, stage(LOW, false, true));
        assertEquals(RolloutStage.ENABLED, stage(MID, false, true));
        assertEquals(RolloutStage.EXCLUDED, stage(HIGH, false, true));

        assertEquals(RolloutStage.LIMITED, stage(MID, false, false));
        assertEquals(RolloutStage.DISABLED, stage(HIGH, false, false));

        // A string that does not parse as a UUID is expected to give DISABLED even with the second
        // flag on.
        assertEquals(RolloutStage.DISABLED, stage("not a uuid", false, true));
    }
}
