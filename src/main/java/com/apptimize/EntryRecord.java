package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key and two values that belong to it; -1 stands for a value that is not known.
 */
class EntryRecord {
    private static final String KEY = "key";
    private static final String FIRST = "first";
    private static final String SECOND = "second";

    private final long key;
    private final long first;
    private final long second;

    EntryRecord(long key, long first, long second) {
        this.key = key;
        this.first = first;
        this.second = second;
    }

    long getKey() {
        return key;
    }

    long firstValue() {
        return first;
    }

    long secondValue() {
        return second;
    }

    /**
     * All three are written as numbers, so an unknown value reads back as -1, not as a missing
     * key.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY, key);
        json.put(FIRST, first);
        json.put(SECOND, second);
        return json;
    }
}
