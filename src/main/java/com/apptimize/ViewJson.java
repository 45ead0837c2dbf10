package com.apptimize;

import android.view.View;

import org.json.JSONObject;

/**
 * The properties of a view that its node describes it by.
 */
class ViewJson extends JSONObject {
    ViewJson(ViewNode node, View view) {
        // Each construction builds a new descriptor, so the properties reflect the view at that
        // moment.
        super(node.createDescriptor(view).properties);
    }
}
