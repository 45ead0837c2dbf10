/*
 * Visitor that runs every handler registered on its ChainedVisitor, in insertion order, against
 * each node it visits.
 */
package com.apptimize;

class ChildDispatchVisitor extends BaseVisitor
{
    ChildDispatchVisitor(ChainedVisitor outer) {
        this.outer = outer;
    }

    @Override
    public void visit(Node node) {
        for(NodeHandler item: outer.items) {
            //noinspection unchecked
            item.handle(node);
        }
    }

    final ChainedVisitor outer;
}
