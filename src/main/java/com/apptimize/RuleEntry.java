package com.apptimize;

/**
 * A rule of a result of the view tree: its type, and the value passed on when the rules of a node turn on or off.
 */
class RuleEntry {
    private final String type;
    private final Object value;

    RuleEntry(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    String getType() {
        return type;
    }

    Object getValue() {
        return value;
    }
}
