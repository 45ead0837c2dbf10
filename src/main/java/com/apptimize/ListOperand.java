package com.apptimize;

/**
 * An operand that names one of the user's tag sets.
 */
class ListOperand extends Operand {
    ListOperand(String name) {
        super(name);
    }

    @Override
    Object getValue(Environment3 environment) {
        return environment.getTagSets().get(name);
    }
}
