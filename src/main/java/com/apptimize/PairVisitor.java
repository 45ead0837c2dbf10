/*
 * Visitor that passes every node to two visitors in turn, first and then second, ignoring their
 * return values.
 */
package com.apptimize;

public class PairVisitor extends BaseVisitor {
    public PairVisitor(Visitor first, Visitor second) {this.first = first; this.second = second;}
    @Override
    public void visit(Node node) {
        node.accept(first);
        node.accept(second);
    }
    protected Visitor first;
    protected Visitor second;
}
