package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<ClientContext> {
    final ClientContext rootComponent;
    final ViewTracker2 owner;

    ComponentList(ViewTracker2 tracker, ClientContext view) {
        this.owner = tracker;
        this.rootComponent = view;

        this.add(this.rootComponent);
    }

}
