package com.apptimize;

class ChildDispatchVisitor extends BaseVisitor
{
    ChildDispatchVisitor(ChainedVisitor o) {
        outer = o;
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
