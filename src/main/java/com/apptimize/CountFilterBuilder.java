/*
 * Concrete builder that fixes the self type of FilterBuilder, so inherited chained setters return
 * CountFilterBuilder.
 */
package com.apptimize;

class CountFilterBuilder extends FilterBuilder<CountFilterBuilder> {

    protected CountFilterBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected CountFilterBuilder self() {
        return this;
    }
}
