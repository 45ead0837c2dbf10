/*
 * A JsonRecord whose extras add, under "items", one JSON object per component, built from that
 * component's properties; create starts its builder.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record that carries a list of the app's components, each by its properties.
 */
class RecordListSerializer extends JsonRecord {
    private static final String ITEMS_KEY = "items";

    private final List<ClientContext> items;

    public static ItemsBuilder<?> create() {
        return new FluentTask(BuilderContext.RECORD_LIST);
    }

    protected RecordListSerializer(ItemsBuilder<?> builder) {
        super(builder);
        // The builder's items are copied, so later changes to the builder do not reach this
        // record.
        this.items = new ArrayList<>(builder.items());
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (ClientContext item : items) {
            array.put(new JSONObject(item.properties));
        }
        json.put(ITEMS_KEY, array);
    }
}
