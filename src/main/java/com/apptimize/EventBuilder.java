package com.apptimize;

class EventBuilder extends EventBaseBuilder<EventBuilder> {

    protected EventBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected EventBuilder self() {
        return this;
    }
}
