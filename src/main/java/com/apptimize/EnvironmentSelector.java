package com.apptimize;

import java.util.List;

/**
 * Evaluates, for the node that the walk reached last, its targeting and its bucketing rules for this user
 * (also read as TrackingPolicy and BooleanOption). A rule that cannot decide (null) decides nothing.
 */
class EnvironmentSelector implements NodeHandler<Attributes, Boolean> {
    private final TargetingEnvironment environment;
    /**
     * Null until a node is handled, so isRecording, isSampling and isRestricted are all false
     * before then.
     */
    private Boolean targeted;
    private Boolean sampled;

    EnvironmentSelector(TargetingEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void handle(Node node) {
        // Other nodes leave the results in place; each Attributes node replaces both.
        if (node instanceof Attributes) {
            targeted = evaluate(((Attributes) node).getTargetingRules());
            sampled = evaluate(((Attributes) node).getBucketingRules());
        }
    }

    // TRUE when every rule holds, FALSE when one fails, else null
    private Boolean evaluate(List<Condition> rules) {
        // An empty list gives TRUE. [TRUE, null, TRUE] gives null; [null, FALSE] gives FALSE, and
        // rules after a failing one are not evaluated.
        Boolean result = Boolean.TRUE;
        for (Condition rule : rules) {
            Boolean value = rule.evaluate(environment);
            if (Boolean.FALSE.equals(value)) {
                return Boolean.FALSE;
            }
            if (value == null) {
                result = null;
            }
        }
        return result;
    }

    // The node targets this user
    boolean isRecording() {
        return Boolean.TRUE.equals(targeted);
    }

    // The node's bucketing takes this user
    boolean isSampling() {
        return Boolean.TRUE.equals(sampled);
    }

    // The node's targeting leaves this user out
    boolean isRestricted() {
        return Boolean.FALSE.equals(targeted);
    }

    /**
     * Same as isRestricted.
     */
    boolean isSet() {
        return isRestricted();
    }
}
