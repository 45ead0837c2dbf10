package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class IdSetPayload extends JsonRecord {

    private final Set<Long> ids;
    private final List<EntryRecord> entries;

    public static AbstractQueryBuilder<?> newFactory() {
        return new IdSetBuilder(BuilderContext.ID_SET);
    }

    protected IdSetPayload(AbstractQueryBuilder<?> builder) {
        super(builder);
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(builder.ids()));
        this.entries = new ArrayList<>(builder.entries());
    }

    @Override
    protected void writeExtras(JSONObject json) {
        writeFields(json);

        JSONArray entries = new JSONArray();
        for (EntryRecord entry : this.entries) {
            if (entry.firstValue() != -1L && entry.secondValue() != -1L) {
                entries.put(entry.toJson());
            }
        }
        if (entries.length() > 0) {
            json.put(entriesKey, entries);
        }
    }

    static private final String entriesKey;

    static {
        entriesKey = "".intern();
    }

    @Override
    protected void writeFields(JSONObject json) {
        json.put("", new JSONArray(ids));
    }
}
