package com.apptimize;

/**
 * A v3 variant row: a row whose value is a number.
 */
class DoubleActionRow extends ExperimentVariant<Double> {
    /**
     * The value type is fixed here; id, percent and value go on unchanged.
     */
    DoubleActionRow(long id, double percent, Double value) {
        super(id, percent, value);
    }
}
