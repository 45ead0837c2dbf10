/*
 * Visits a node by handing each of its children, never the node itself, to the wrapped target
 * visitor.
 */
package com.apptimize;

public class EventForwarder extends BaseVisitor {
    private final Visitor target;

    public EventForwarder(Visitor target) {
        this.target = target;
    }

    @Override
    public void visit(Node event) {
        for (Node e : event.getChildren()) {
            e.accept(target);
        }
    }
}
