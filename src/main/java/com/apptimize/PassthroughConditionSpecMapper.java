/*
 * Extractor that returns each ConditionSpec unchanged, with null as the default handed to
 * ValueExtractor.
 */
package com.apptimize;

class PassthroughConditionSpecMapper extends ValueExtractor<ConditionSpec, ConditionSpec> {
    public PassthroughConditionSpecMapper() {
        super(ConditionSpec.class, null);
    }

    @Override
    protected ConditionSpec map(ConditionSpec value) {
        return value;
    }
}
