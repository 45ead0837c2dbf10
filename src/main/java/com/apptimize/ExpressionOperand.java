package com.apptimize;

/**
 * An operand that names a value of the user's data.
 */
class ExpressionOperand extends Operand {
    ExpressionOperand(String name, SdkContext context) {
        super(name);
    }

    @Override
    Object getValue(TargetingEnvironment environment) {
        // Null when the user's data holds no value under this name.
        return environment.getData().get(name);
    }
}
