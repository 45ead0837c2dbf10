/*
 * Concrete builder that fixes the self type of AbstractTimedBuilder, so chained setters keep
 * returning TimedBuilder.
 */
package com.apptimize;

class TimedBuilder extends AbstractTimedBuilder<TimedBuilder>
{

    protected TimedBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected TimedBuilder self() {
        return this;
    }
}
