/*
 * Concrete builder that fixes the self type of ScopedBuilder, so chained setters keep returning
 * EventBuilder.
 */
package com.apptimize;

class EventBuilder extends ScopedBuilder<EventBuilder> {

    protected EventBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected EventBuilder self() {
        return this;
    }
}
