/*
 * Visitor that ignores every node kind and returns false from each overload. A subclass can
 * override single overloads to get a visitor that reacts to those node kinds only.
 */
package com.apptimize;

public class NoOpVisitor implements Visitor {
    @Override
    public boolean visit(V4Config experiment) {
        return false;
    }

    @Override
    public boolean visit(ConditionSpec conditionSpec) {
        return false;
    }

    @Override
    public boolean visit(OverrideSpec overrideSpec) {
        return false;
    }

    @Override
    public boolean visit(RuleSpec ruleSpec) {
        return false;
    }

    @Override
    public boolean visit(Variant variant) {
        return false;
    }

    @Override
    public boolean visit(ConfigRecord entity) {
        return false;
    }

    @Override
    public boolean visit(ActionSpec actionSpec) {
        return false;
    }

    @Override
    public boolean visit(AudienceRule audience) {
        return false;
    }
}
