package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root of the tracked view tree of one activity: the contexts above its views and the configuration
 * they resolve against.
 */
class Token implements NodeState {
    private final List<ClientContext> items;
    private Dispatcher config;
    private ExperimentNode root;

    private Token(ClientContext context, Dispatcher config) {
        // Every root has exactly one context, in a list that can't be changed.
        this.items = Collections.singletonList(context);
        this.config = config;
    }

    /**
     * Tracks the views of the activity's window, below a context that names the activity by its class.
     */
    static Token forActivity(Activity activity, Dispatcher config, ViewNodeFactory factory) {
        // The token goes to attachTracker while its root is still null; the root is set when the
        // call returns.
        Token token = new Token(ContextFactory.create(null, activity.getClass(), null), config);
        token.root = factory.attachTracker(activity.getWindow().getDecorView(), token, null);
        return token;
    }

    /**
     * Tracks the views of a fragment's (or a popup's) view, below a context that names it and its activity.
     */
    static Token forFragment(FragmentWrapper fragment, Activity activity, View view, Dispatcher config,
                             ViewNodeFactory factory) {
        Token token = new Token(ContextFactory.create(null, fragment.getFragment().getClass(), activity.getClass()),
                config);
        token.root = factory.attachTracker(view, token, null);
        return token;
    }

    /**
     * Tracks the views of an object's view, below a context that names the object and its position.
     */
    static Token forObject(Object object, View view, Integer index, Dispatcher config, ViewNodeFactory factory) {
        Token token = new Token(ContextFactory.createIndexed(null, object.getClass(), null, index), config);
        token.root = factory.attachTracker(view, token, index);
        return token;
    }

    /**
     * Applies a configuration to the tree: the nodes resolve their results again, the views added since are
     * tracked, and every override is written again.
     */
    void apply(Dispatcher config) {
        // The config is set first, so the nodes resolve against the new one.
        this.config = config;
        // Refresh, then rescan for added views, then propagate, so the overrides cover the views
        // found by the rescan.
        root.refresh();
        root.rescan();
        // A fresh set on every apply, so no node counts as visited from an earlier one.
        root.propagate(true, new HashSet<ExperimentNode>());
    }

    JSONObject toJson() throws JSONException {
        return root.toJson();
    }

    /**
     * @return the contexts of this root.
     */
    List<ClientContext> getItems() {
        return items;
    }

    @Override
    public Dispatcher getResolver() {
        return config;
    }

    @Override
    public List<ClientContext> getContexts() {
        // A copy, so callers can change it without touching this root's list.
        return new ArrayList<ClientContext>(items);
    }
}
