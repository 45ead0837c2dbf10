package com.apptimize;

/**
 * An operand that names one of the server's values; its key also names the URL template of the condition.
 */
class KeyOperand extends Operand {
    KeyOperand(String key) {
        super(key);
    }

    static String keyOf(KeyOperand operand) {
        return operand.name;
    }

    @Override
    Object getValue(TargetingEnvironment environment) {
        // Looked up on each call, so a changed server value is seen at once.
        return environment.getValueProvider().get(name);
    }
}
