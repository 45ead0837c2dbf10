/*
 * Merges each visited RuleSpec's data into the SettingsBuilder only when the condition evaluates
 * true, and always returns true. setCondition must run before visit, since visit dereferences the
 * condition.
 */
package com.apptimize;

class GatedEventListener extends AcceptAllFilter {
    private final SettingsBuilder handler;
    private TargetsFilter condition;

    public GatedEventListener(SettingsBuilder handler) {
        this.handler = handler;
    }

    @Override
    public boolean visit(RuleSpec event) {
        if (condition.evaluate()) {
            handler.merge(event.getData());
        }
        return true;
    }

    static TargetsFilter setCondition(GatedEventListener listener, TargetsFilter condition) {
        listener.condition = condition;
        return condition;
    }
}
