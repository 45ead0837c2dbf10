/*
 * Holds an experiment's variants as a fixed list and reads and writes them as a JSON array. As a
 * Node it takes part in tree walks, with its variants as its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment of the configuration: the variants that users are bucketed into.
 * Every key of the server's format is blank in this build.
 */
class OverrideSpec implements Node {
    private final List<Variant> variants;

    OverrideSpec(List<Variant> variants) {
        // The list is copied and then wrapped, so neither the caller's list nor any later caller
        // can change the variants.
        this.variants = Collections.unmodifiableList(new ArrayList<Variant>(variants));
    }

    static OverrideSpec fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<Variant> variants = new ArrayList<Variant>();
        // getJSONArray throws when the array is absent, so a spec without a variant list fails to
        // parse instead of coming out empty.
        JSONArray variantsJson = json.getJSONArray("");
        for (int i = 0; i < variantsJson.length(); i++) {
            variants.add(Variant.fromJson(variantsJson.getJSONObject(i), context));
        }
        return new OverrideSpec(variants);
    }

    JSONObject toJson() throws JSONException {
        JSONArray variantsJson = new JSONArray();
        for (Variant variant : variants) {
            variantsJson.put(variant.toJson());
        }
        return new JSONObject().put("", variantsJson);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Node> getChildren() {
        // A new list is made on each call, so a walker may change it without touching the
        // variants.
        return new ArrayList<Node>(variants);
    }
}
