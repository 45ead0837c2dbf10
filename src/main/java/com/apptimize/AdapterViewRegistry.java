package com.apptimize;

import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The tracked adapter views and their nodes.
 */
class AdapterViewRegistry {
    private final Map<AdapterView, ViewNode> trackers = new WeakHashMap<AdapterView, ViewNode>();

    AdapterViewRegistry(ViewTracker3 owner, SdkContext context) {
    }

    synchronized void register(AdapterView view, ViewNode tracker) {
        trackers.put(view, tracker);
    }
}
