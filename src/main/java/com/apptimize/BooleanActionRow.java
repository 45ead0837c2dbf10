package com.apptimize;

/**
 * A v3 variant row: a code block row: its value names the variant's method.
 */
class BooleanActionRow extends ExperimentVariant<String> {
    BooleanActionRow(long id, double percent, String value) {
        // Id and percent are kept by ExperimentVariant. Only the value type is fixed here.
        super(id, percent, value);
    }
}
