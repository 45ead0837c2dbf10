/*
 * Extractor returning each Variant unchanged, passing null as the ValueExtractor default.
 */
package com.apptimize;

class PassthroughVariantMapper extends ValueExtractor<Variant, Variant> {
    public PassthroughVariantMapper() {
        super(Variant.class, null);
    }

    @Override
    protected Variant map(Variant value) {
        return value;
    }
}
