package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A step of a v3 rule set: the records it affects.
 */
class Step {
    final Selector selector;

    Step(Selector selector) {
        this.selector = selector;
    }

    static Step fromJson(JSONObject json) throws JSONException {
        return new Step(Selector.fromJson(json));
    }

    JSONObject toJson() throws JSONException {
        // The step's JSON is its selector's own JSON, with no wrapper object.
        return selector.toJson();
    }
}
