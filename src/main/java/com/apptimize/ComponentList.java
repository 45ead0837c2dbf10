/*
 * A list of client contexts that belongs to one view tree tracker and holds the root component
 * from construction.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<ClientContext> {
    final ClientContext rootComponent;
    final ViewTreeTracker owner;

    ComponentList(ViewTreeTracker owner, ClientContext rootComponent) {
        this.owner = owner;
        this.rootComponent = rootComponent;

        // The root is added in the constructor, so it sits at index 0 before any other element can
        // be added.
        this.add(this.rootComponent);
    }

}
