package com.apptimize;

/**
 * Takes part in a walk of a configuration tree (ChainedVisitor): it sees each node as the walk enters it and
 * again after its children.
 */
interface NodeHandler<T, R> {
    /**
     * Returns nothing, so a handler cannot stop the walk; it is called twice for each node.
     */
    void handle(Node node);
}
