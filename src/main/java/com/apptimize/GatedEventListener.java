package com.apptimize;

class GatedEventListener extends AcceptAllFilter {
    private final SettingsBuilder handler;
    private BooleanCondition condition;

    public GatedEventListener(SettingsBuilder handler) {
        this.handler = handler;
    }

    @Override
    public boolean visit(TrackedEvent event) {
        if (condition.evaluate()) {
            handler.update(event.getData());
        }
        return true;
    }

    static BooleanCondition setCondition(GatedEventListener listener, BooleanCondition condition) {
        listener.condition = condition;
        return condition;
    }
}
