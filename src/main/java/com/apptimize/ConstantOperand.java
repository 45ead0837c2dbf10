package com.apptimize;

/**
 * An operand that names one of the user's attributes.
 */
class ConstantOperand extends Operand {
    ConstantOperand(String name) {
        super(name);
    }

    @Override
    Object getValue(TargetingEnvironment environment) {
        // Read on each call; nothing is kept here.
        return environment.getAttributes().get(name);
    }
}
