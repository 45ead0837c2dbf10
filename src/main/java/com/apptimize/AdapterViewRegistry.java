package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The tracked adapter views and their nodes.
 */
class AdapterViewRegistry {
    /**
     * Weak keys: registering a view does not keep it alive, and a collected view drops out of
     * lookups.
     */
    private final Map<AdapterView, ViewNode> trackers = new WeakHashMap<AdapterView, ViewNode>();

    AdapterViewRegistry(ViewNodeFactory owner, SdkContext context) {
    }

    synchronized void register(AdapterView view, ViewNode tracker) {
        trackers.put(view, tracker);
    }

    /**
     * @return the position of the item in a tracked adapter view, or null when none holds it.
     */
    synchronized Integer lookup(Object item) {
        for (AdapterView view : trackers.keySet()) {
            Adapter adapter = view.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Items match by identity, not equals. The first position in the first view, in
                // the map's iteration order, wins, and a view without an adapter is skipped.
                if (adapter.getItem(i) == item) {
                    return i;
                }
            }
        }
        return null;
    }
}
