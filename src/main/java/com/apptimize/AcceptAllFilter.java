package com.apptimize;

public class AcceptAllFilter implements Visitor {
    @Override
    public boolean visit(final Experiment2 experiment) { return true; }

    @Override
    public boolean visit(final ConditionSpec target2) {return true;}

    @Override
    public boolean visit(final OverrideSpec featureSetting) {return true;}

    @Override
    public boolean visit(final RuleSpec type) {return true;}

    @Override
    public boolean visit(final Variant type) {return true;}

    @Override
    public boolean visit(final Build2 build) {return true;}

    @Override
    public boolean visit(final ActionSpec requestMetric) {return true;}

    @Override
    public boolean visit(final AudienceRule audienceRule) {return true;}
}
