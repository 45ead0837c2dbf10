package com.apptimize;

public class PairVisitor extends BaseVisitor {
    public PairVisitor(Visitor a, Visitor b) {first = a; second = b;}
    @Override
    public void visit(Node node) {
        node.accept(first);
        node.accept(second);
    }
    protected Visitor first;
    protected Visitor second;
}
