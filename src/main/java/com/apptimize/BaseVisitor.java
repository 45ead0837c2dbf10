/*
 * Adapter that funnels every typed visit overload into one abstract visit(Node), so a subclass
 * handles all node kinds in a single method; each typed overload then returns true.
 */
package com.apptimize;

public abstract class BaseVisitor implements Visitor {
    /**
     * Shared by all instances; nothing in this class reads or writes it.
     */
    public static int counter = 0;

    @Override
    public boolean visit(V4Config experiment) {
        // The cast selects the abstract Node overload; without it the call would resolve back to
        // this same method and recurse forever.
        visit((Node)experiment);
        return true;
    }

    @Override
    public boolean visit(ConditionSpec conditionSpec) {
        visit((Node)conditionSpec);
        return true;
    }

    @Override
    public boolean visit(OverrideSpec overrideSpec) {
        visit((Node)overrideSpec);
        return true;
    }

    @Override
    public boolean visit(RuleSpec ruleSpec) {
        visit((Node)ruleSpec);
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        visit((Node)variant);
        return true;
    }

    @Override
    public boolean visit(ConfigRecord build) {
        visit((Node)build);
        return true;
    }

    @Override
    public boolean visit(ActionSpec actionSpec) {
        visit((Node)actionSpec);
        return true;
    }

    @Override
    public boolean visit(AudienceRule audience) {
        visit((Node)audience);
        return true;
    }

    public abstract void visit(Node node);
}
