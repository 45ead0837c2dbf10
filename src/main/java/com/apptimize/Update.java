/*
 * Builds and serializes an immutable snapshot made of a map of entries keyed by numeric id, an
 * ordered list of entries and a timestamp. fromJson parses the map, then the list, then the
 * timestamp, then passes each link record with the parsed map to ResultMapper before the
 * constructor takes copies. toJson writes the three parts back into one JSONObject. Both
 * constructors wrap their collections as unmodifiable, so the getters hand out read-only views.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds entries keyed by id, a list of entries and a timestamp, and converts them from and to JSON.
 */
public class Update {
    private static final String logTag = Update.class.getSimpleName();

    /**
     * Built once at class load; each index is a fixed JSON key or message read below, so changing
     * the order changes which key each method uses.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Each key equals the variant id of its entry, as parseEntries requires.
     */
    private final Map<Long, UpdateEntry> entries;
    private final List<UpdateEntry> items;
    private final long timestamp;

    /**
     * Empty snapshot: no entries, no items and a timestamp of 1.
     */
    Update() {
        entries = Collections.unmodifiableMap(new HashMap<Long, UpdateEntry>());
        items = Collections.unmodifiableList(new ArrayList<UpdateEntry>());
        timestamp = 1;
    }

    Update(Map<Long, UpdateEntry> entries, List<UpdateEntry> items, long timestamp) {
        // Copying first means later changes to the caller's map or list do not reach this
        // instance.
        this.entries = Collections.unmodifiableMap(new HashMap<>(entries));
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.timestamp = timestamp;

        if (entries == null || items == null) {
            throw new NullPointerException();
        }
    }

    // Restores the obfuscated string literals by XOR with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * applyLinks must run after parseEntries because it works on that mutable map, and before
     * construction because the constructor copies the map.
     */
    public static Update fromJson(JSONObject json, SdkContext ctx) throws JSONException {
        final Map<Long, UpdateEntry> entries = parseEntries(json, ctx);
        final List<UpdateEntry> items = parseItems(json, ctx);
        final long timestamp = json.getLong(strings[9]);

        applyLinks(json, entries);

        return new Update(entries, items, timestamp);
    }

    /**
     * An absent key yields an empty map, so entries are optional while the item array is required.
     */
    private static Map<Long, UpdateEntry> parseEntries(JSONObject json, SdkContext ctx) throws JSONException {
        final Map<Long, UpdateEntry> result = new HashMap<>();
        if (!json.has(strings[1])) {
            return result;
        }
        final JSONObject entries = json.getJSONObject(strings[2]);
        Iterator iter = entries.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Long number;
            try {
                // A key such as "12" becomes 12, while a key such as "abc" fails here and is
                // rethrown as a JSONException carrying that key.
                number = Long.parseLong(key);
            } catch (NumberFormatException e) {
                throw new JSONException(strings[3] + key);
            }

            UpdateEntry entry = UpdateEntry.fromJson(entries.getJSONObject(key), ctx);
            // For key "12" the entry's variant id must equal 12, otherwise parsing stops with a
            // JSONException.
            if (!number.equals(entry.variant.getVariantId())) {
                throw new JSONException(strings[0]);
            }
            result.put(Long.parseLong(key), entry);
        }
        return result;
    }

    /**
     * Keeps array order; an element that fails as an UpdateEntry is rebuilt from a RawEntry, and
     * one that is still null is dropped, so the list can be shorter than the array.
     */
    private static List<UpdateEntry> parseItems(JSONObject json, SdkContext ctx) throws JSONException {
        final List<UpdateEntry> result = new ArrayList<>();
        final JSONArray entries = json.getJSONArray(strings[11]);
        for (int i = 0; i < entries.length(); i++) {
            UpdateEntry entry = null;
            try {
                entry = UpdateEntry.fromJson(entries.getJSONObject(i), ctx);
            } catch (JSONException e) {
                Logger.debug(logTag, strings[10]);
            }
            // Fall back to building the entry from a raw entry
            if (entry == null) {
                // Anything thrown on this fallback path is not caught here and ends the whole
                // parse.
                entry = ResultMapper.buildResult(RawEntry.fromJson(entries.getJSONObject(i)));
            }

            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Links are optional; each link's own id must match the key it sits under, or a JSONException
     * is thrown.
     */
    private static void applyLinks(final JSONObject json, final Map<Long, UpdateEntry> resultEntries) throws JSONException {
        final JSONObject linksJson = json.optJSONObject(strings[7]);
        if (linksJson == null) {
            return;
        }

        final Iterator<String> it = linksJson.keys();
        while (it.hasNext()) {
            final String id = it.next();
            final RawEntry linkResult = RawEntry.fromJson(linksJson.getJSONObject(id));
            if (!id.equals(linkResult.id)) {
                throw new JSONException(strings[8]);
            }
            ResultMapper.collectById(linkResult, resultEntries);
        }
    }

    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put(strings[6], entriesToJson());
        result.put(strings[5], itemsToJson());
        result.put(strings[4], timestamp);
        return result;
    }

    private synchronized JSONObject entriesToJson() throws JSONException {
        final JSONObject result = new JSONObject();
        for (final Map.Entry<Long, UpdateEntry> entry : entries.entrySet()) {
            // Keys are written as decimal strings, for example 12 becomes "12", the form that
            // Long.parseLong reads back.
            result.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        return result;
    }

    private synchronized JSONArray itemsToJson() throws JSONException {
        final JSONArray result = new JSONArray();
        for (UpdateEntry entry : items) {
            // Items keep their list order in the array.
            result.put(entry.toJson());
        }
        return result;
    }

    /**
     * Returns the unmodifiable view, so a caller that tries to change it gets an
     * UnsupportedOperationException.
     */
    public Map<Long, UpdateEntry> getEntries() {
        return entries;
    }

    public List<UpdateEntry> getItems() {
        return items;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
