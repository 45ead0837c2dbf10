/*
 * Visitor base class whose eight visit overloads each return true without touching the element.
 * EntryFilter and VariantCollector extend it, override only the overloads they need and inherit
 * true for the rest.
 */
package com.apptimize;

public class AcceptAllFilter implements Visitor {
    @Override
    public boolean visit(final V4Config experiment) { return true; }

    @Override
    public boolean visit(final ConditionSpec condition) {return true;}

    @Override
    public boolean visit(final OverrideSpec override) {return true;}

    @Override
    public boolean visit(final RuleSpec rule) {return true;}

    @Override
    public boolean visit(final Variant variant) {return true;}

    @Override
    public boolean visit(final ConfigRecord build) {return true;}

    @Override
    public boolean visit(final ActionSpec action) {return true;}

    @Override
    public boolean visit(final AudienceRule audienceRule) {return true;}
}
