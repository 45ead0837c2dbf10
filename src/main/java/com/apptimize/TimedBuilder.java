package com.apptimize;

class TimedBuilder extends TimedBuilder2<TimedBuilder>
{

    protected TimedBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected TimedBuilder self() {
        return this;
    }
}
