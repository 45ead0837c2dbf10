/*
 * Lists the operators a condition can use, and maps text to one of them by exact, case-sensitive
 * name.
 */
package com.apptimize;

/**
 * The operators of a targeting condition, written and read by their names.
 */
enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES,
    NOT_MATCHES,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    ANY_MATCH,
    IN,
    NOT_IN,
    INTERSECTS,
    AND,
    OR,
    NOT,
    RESULT_NULL,
    RESULT_NOT_NULL,
    VALUE_ABSENT,
    VALUE_PRESENT,
    KEY_PRESENT,
    KEY_ABSENT,
    OPERATOR_RECOGNIZED,
    OPERATOR_UNRECOGNIZED,
    UNRECOGNIZED;

    /**
     * Text that matches no name, null included, gives UNRECOGNIZED instead of throwing as valueOf
     * would, so a lowercase "equals" is UNRECOGNIZED.
     */
    static Operator fromString(String text) {
        for (Operator operator : values()) {
            if (operator.name().equals(text)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
