package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The targeting rules of a node: the conditions that decide whether the node applies to this user.
 */
class TargetingSpec extends ActionList {
    /**
     * One shared empty spec for nodes without targeting rules.
     */
    static final TargetingSpec NONE = new TargetingSpec(Collections.<Condition>emptyList());

    TargetingSpec(List<Condition> rules) {
        super(rules);
    }

    static TargetingSpec fromJson(JSONObject json, SdkContext context) throws JSONException {
        // Parses as a plain ActionList, then keeps only its rules.
        return new TargetingSpec(ActionList.fromJson(json, context).getRules());
    }
}
