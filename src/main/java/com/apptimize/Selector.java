package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The records (ListItem) that an entry or a step of the v3 format selects.
 */
class Selector {
    final List<ListItem> items;

    Selector(List<ListItem> items) {
        this.items = items;
    }

    static Selector fromJson(JSONObject json) throws JSONException {
        JSONArray items = json.optJSONArray("");
        // A missing array gives an empty list that can be added to, never null.
        return new Selector(items == null ? new ArrayList<ListItem>() : ListItem.fromJson(items));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("", ListItem.toJson(items));
    }
}
