package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A rule node of the configuration tree. No reader of this build creates one; the visitors take it by type.
 */
class RuleSpec implements Node {
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        return Collections.emptyList();
    }
}
