package com.apptimize;

/**
 * An operand given as its own value.
 */
class LiteralOperand extends Operand {
    LiteralOperand(String value) {
        super(value);
    }

    @Override
    Object getValue(Environment3 environment) {
        return name;
    }
}
