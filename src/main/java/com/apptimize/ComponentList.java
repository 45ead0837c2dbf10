package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<ClientContext> {
    final ClientContext rootComponent;
    final ViewTracker2 owner;

    ComponentList(ViewTracker2 owner, ClientContext rootComponent) {
        this.owner = owner;
        this.rootComponent = rootComponent;

        this.add(this.rootComponent);
    }

}
