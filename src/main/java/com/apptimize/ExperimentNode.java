/*
 * Contract for an experiment node that is itself a NodeState. It lists ClientContext items, gives
 * its Dispatcher, collects and propagates nodes through a shared set, serializes to JSON, and
 * accepts state, hook and active/inactive calls.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface ExperimentNode extends NodeState {
    List<ClientContext> getItems();

    Dispatcher getContext();

    void collect(Set<ExperimentNode> set);

    void propagate(boolean toBuckets, Set<ExperimentNode> set);

    JSONObject toJson() throws JSONException;

    void start();

    void setState(NodeState state, Integer position);

    void freeze();

    void refresh();

    void rescan();

    void hookMethod(ViewBinding binding, Method writeMethod);

    void notifyActive();

    void notifyInactive();
}
