package com.apptimize;

public class AcceptAllFilter implements Visitor {
    @Override
    public boolean accept(final Experiment2 experiment) { return true; }

    @Override
    public boolean accept(final ConditionSpec target2) {return true;}

    @Override
    public boolean accept(final OverrideSpec featureSetting) {return true;}

    @Override
    public boolean accept(final RuleGroup type) {return true;}

    @Override
    public boolean accept(final Variant type) {return true;}

    @Override
    public boolean accept(final Build2 build) {return true;}

    @Override
    public boolean accept(final ActionSpec requestMetric) {return true;}

    @Override
    public boolean accept(final AudienceRule audienceRule) {return true;}
}
