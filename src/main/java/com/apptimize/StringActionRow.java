package com.apptimize;

/**
 * A v3 variant row: a row whose value is a string.
 */
class StringActionRow extends ExperimentVariant<String> {
    /**
     * The value goes to the parent as given; nothing here checks it.
     */
    StringActionRow(long id, double percent, String value) {
        super(id, percent, value);
    }
}
