package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface ExperimentNode {
    List<ClientContext> getItems();

    Dispatcher getContext();

    void collect(Set<ExperimentNode> set);

    void propagate(boolean toBuckets, Set<ExperimentNode> set);

    JSONObject toJson();
}
