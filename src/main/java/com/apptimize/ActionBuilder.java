/*
 * Concrete builder that fixes the self type of ActionBaseBuilder, so chained setters keep
 * returning ActionBuilder.
 */
package com.apptimize;

class ActionBuilder extends ActionBaseBuilder<ActionBuilder> {

    protected ActionBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected ActionBuilder self() {
        return this;
    }
}
