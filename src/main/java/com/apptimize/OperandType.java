package com.apptimize;

/**
 * What a condition's operator compares: a scalar, a list, a set, a dictionary, a group of conditions,
 * or the value provider.
 */
enum OperandType {
    SCALAR,
    LIST,
    SET,
    DICTIONARY,
    GROUP,
    PROVIDER,
    INVALID
}
