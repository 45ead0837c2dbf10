package com.apptimize;

/**
 * The kinds of event records; each builder is made for one of them.
 */
public enum BuilderContext {
    /**
     * Each name is written into rows as is, so renaming a constant changes stored data.
     */
    COUNTED_IDS,
    ID_SET,
    KEYED,
    PAIR,
    STRING_VALUE,
    TIMED,
    VALUES,
    LIMITED,
    REQUEST,
    RECORD_LIST;

    // The record type written into each row
    String getLabel() {
        return name();
    }
}
