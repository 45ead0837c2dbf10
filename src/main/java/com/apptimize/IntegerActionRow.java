package com.apptimize;

/**
 * A v3 variant row: a row whose value is an integer.
 */
class IntegerActionRow extends ExperimentVariant<Integer> {
    /**
     * percent is passed to ExperimentVariant as given, with no range check here.
     */
    IntegerActionRow(long id, double percent, Integer value) {
        super(id, percent, value);
    }
}
