/*
 * Serializes a set of ids and a filtered list of entry records into JSON, after what the
 * JsonRecord base writes. The constructor reads ids and items through static accessors on
 * AbstractQueryBuilder and copies both. writeExtras first calls writeFields to put the ids array,
 * then adds the entries whose two values both differ from -1.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IdSetPayload extends JsonRecord {

    private final Set<Long> ids;
    private final List<EntryRecord> entries;

    public static AbstractQueryBuilder<?> create() {
        return new PayloadBuilder(BuilderContext.ID_SET);
    }

    protected IdSetPayload(AbstractQueryBuilder<?> builder) {
        super(builder);
        // The HashSet copy removes repeated ids, and the unmodifiable wrapper stops later code
        // from changing the stored set.
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(AbstractQueryBuilder.getIds(builder)));
        this.entries = new ArrayList<>(AbstractQueryBuilder.getItems(builder));
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        writeFields(json);

        JSONArray entries = new JSONArray();
        for (EntryRecord entry : this.entries) {
            // An entry with -1 in either value is skipped, so of (3,-1) and (3,4) only the second
            // is written.
            if (entry.firstValue() != -1L && entry.secondValue() != -1L) {
                entries.put(entry.toJson());
            }
        }
        // With no qualifying entry, the entries key is not written at all.
        if (entries.length() > 0) {
            json.put(entriesKey, entries);
        }
    }

    static private final String entriesKey;

    static {
        entriesKey = "".intern();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("", new JSONArray(ids));
    }
}
