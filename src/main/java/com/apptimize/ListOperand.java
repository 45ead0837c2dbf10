package com.apptimize;

/**
 * An operand that names one of the user's tag sets.
 */
class ListOperand extends Operand {
    ListOperand(String name) {
        super(name);
    }

    @Override
    Object getValue(TargetingEnvironment environment) {
        // Resolved on each call from the environment's tag sets.
        return environment.getTagSets().get(name);
    }
}
