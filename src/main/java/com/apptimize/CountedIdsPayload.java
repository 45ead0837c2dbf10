/*
 * Serializes a count, a set of ids and a list of entry records into JSON, on top of what the
 * JsonRecord base writes. The constructor copies the builder's count, ids and entries. writeExtras
 * then emits the count, the ids as an array, and only those entries whose two values both differ
 * from -1.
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

class CountedIdsPayload extends JsonRecord {

    private final int total;
    private final Set<Long> ids;
    private final List<EntryRecord> entries;

    public static FilterBuilder<?> create() {
        return new CountFilterBuilder(BuilderContext.COUNTED_IDS);
    }

    protected CountedIdsPayload(FilterBuilder<?> builder) {
        super(builder);
        this.total = builder.testCount();
        // Copying into a HashSet drops duplicate ids, so the JSON array order follows set
        // iteration rather than builder order.
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(builder.testIds()));
        this.entries = new ArrayList<>(builder.entries());
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        json.put("", total);
        json.put("", new JSONArray(ids));

        JSONArray entries = new JSONArray();
        for (EntryRecord entry : this.entries) {
            // Entries with -1 in either value are left out; of entries (5,-1) and (5,7) only the
            // second is written.
            if (entry.firstValue() != -1L && entry.secondValue() != -1L) {
                entries.put(entry.toJson());
            }
        }
        // When no entry qualifies, the entries key is omitted entirely instead of being written as
        // an empty array.
        if (entries.length() > 0) {
            json.put(entriesKey, entries);
        }
    }

    static private final String entriesKey;

    static {
        entriesKey = "".intern();
    }

}
