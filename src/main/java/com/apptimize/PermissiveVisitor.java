/*
 * ChainedVisitor that returns true for OverrideSpec and ActionSpec nodes without running the chain
 * on them.
 */
package com.apptimize;

final class PermissiveVisitor extends ChainedVisitor {
    PermissiveVisitor(Visitor visitor) {
        super(visitor);
    }

    @Override
    public boolean visit(OverrideSpec overrideSpec) {
        return true;
    }

    @Override
    public boolean visit(ActionSpec actionSpec) {
        return true;
    }
}
