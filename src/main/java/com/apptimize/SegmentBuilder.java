package com.apptimize;

class SegmentBuilder extends SegmentBaseBuilder<SegmentBuilder> {

    protected SegmentBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected SegmentBuilder self() {
        return this;
    }
}
