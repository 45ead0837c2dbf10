package com.apptimize;

import java.util.List;

/**
 * What a node of the view tree hands to its children: the result they resolve against, and the path of
 * contexts above them.
 */
interface NodeState {
    Dispatcher getResolver();

    /**
     * @return a new list of the contexts from the root down to this state, for the caller to extend.
     */
    List<ClientContext> getContexts();
}
