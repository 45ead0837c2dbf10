package com.apptimize;

/**
 * Visits the nodes of a configuration tree, one method for each node type.
 */
interface Visitor {
    /**
     * Adding a node type means adding a method here and in every implementation.
     */
    boolean visit(V4Config experiment2);

    boolean visit(ConditionSpec conditionSpec);

    boolean visit(OverrideSpec overrideSpec);

    boolean visit(RuleSpec ruleSpec);

    boolean visit(Variant variant);

    boolean visit(ConfigRecord build2);

    boolean visit(ActionSpec actionSpec);

    boolean visit(AudienceRule audience);
}
