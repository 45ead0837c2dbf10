package com.apptimize;

/**
 * An operand that names a value of the user's data.
 */
class ExpressionOperand extends Operand {
    private final SdkContext context;

    ExpressionOperand(String name, SdkContext context) {
        super(name);
        this.context = context;
    }

    @Override
    Object getValue(Environment3 environment) {
        return environment.getData().get(name);
    }
}
