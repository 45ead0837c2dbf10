package com.apptimize;

/**
 * An operand given as its own value.
 */
class LiteralOperand extends Operand {
    LiteralOperand(String value) {
        super(value);
    }

    @Override
    Object getValue(TargetingEnvironment environment) {
        // The operand's name is its value; the environment is not consulted.
        return name;
    }
}
