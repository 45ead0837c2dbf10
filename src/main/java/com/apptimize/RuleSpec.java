package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A rule node of the configuration tree: the behaviour settings it gives the users its variant enrolls
 * (GatedEventListener). No reader of this build creates one; the visitors take it by type.
 */
class RuleSpec implements Node {
    private final Settings data;

    RuleSpec(Settings data) {
        this.data = data;
    }

    Settings getData() {
        return data;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        // A rule is a leaf, so a walk ends here.
        return Collections.emptyList();
    }
}
