/*
 * Concrete builder that fixes the self type of RetryBuilder, so chained setters keep returning
 * SegmentBuilder.
 */
package com.apptimize;

class SegmentBuilder extends RetryBuilder<SegmentBuilder> {

    protected SegmentBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected SegmentBuilder self() {
        return this;
    }
}
