package com.apptimize;

import java.util.List;

/**
 * A node of a configuration tree: it hands itself to a visitor and lists its children.
 */
interface Node {
    /**
     * The visitor's answer is returned as is.
     */
    boolean accept(Visitor visitor);

    /**
     * Implementations may build a new list on each call; OverrideSpec does, so a caller may change
     * what it gets.
     */
    List<Node> getChildren();
}
