package com.apptimize;

/**
 * An operand that names one of the user's attributes.
 */
class ConstantOperand extends Operand {
    ConstantOperand(String name) {
        super(name);
    }

    @Override
    Object getValue(Environment3 environment) {
        return environment.getAttributes().get(name);
    }
}
