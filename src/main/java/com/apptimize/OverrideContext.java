package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

/**
 * The values of a view's bound properties by binding name, as a node resolves its result: the override where
 * the node has one, else what the view holds.
 */
class OverrideContext implements ValueLookup {
    private final ViewBindingRegistry registry;
    private final View view;
    private final Map<ViewBinding<?, ?, ?>, Object> overrides;

    OverrideContext(ViewBindingRegistry registry, View view, Map<ViewBinding<?, ?, ?>, Object> overrides) {
        this.registry = registry;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object get(String key) {
        // A key with no binding on this view gives null before any override is looked at.
        ViewBinding<?, ?, ?> binding = registry.find(view, key);
        if (binding == null) {
            return null;
        }
        // containsKey rather than get, so an override of null is returned as null and the view is
        // not read.
        if (overrides.containsKey(binding)) {
            return overrides.get(binding);
        }
        // A read that fails gives null, the same as a missing key.
        try {
            return binding.read(view);
        } catch (BaseLabel | JSONException e) {
            return null;
        }
    }
}
