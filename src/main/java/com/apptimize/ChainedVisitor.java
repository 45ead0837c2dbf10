package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class ChainedVisitor extends PairVisitor {
    /**
     * Make a visitor to apply the handlers in a list sequentially.
     * Note that the handlers will all be called regardless of whether
     * preceding handlers returned true.
     * @param visitor Visitor applied to each node as part of the chain
     */
    public ChainedVisitor(Visitor visitor) {
        super(null, null);
        first = new PairVisitor(new ChildDispatchVisitor(this), visitor);
        second = new PairVisitor(new EventForwarder(this),
                                 new ChildDispatchVisitor(this));
    }

    /**
     * Add another handler to apply to each node
     * @param item Adds NodeHandler with appropriate type
     * @return This
     */
    public ChainedVisitor add(NodeHandler<?,?> item) {
        items.add(item);
        return this;
    }

    List<NodeHandler<?, ?>> items = new ArrayList<NodeHandler<?, ?>>();
}
