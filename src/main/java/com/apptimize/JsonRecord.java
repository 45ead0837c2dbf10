/*
 * Base for records that copy timing, count, grouping and attribute values from a builder once and
 * turn them into org.json objects under keys from a string table built at class load. Subclasses
 * add their own fields through writeExtras, called at the end of toJson. They choose what
 * toLabelJson includes by overriding writeFields, which by default defers to writeExtras. Static
 * helpers read single fields back out of stored JSON.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRecord {
    public static int loopGuard;
  

    private final Map<String, Object> attributes;
    private final long count;
    private final long elapsed;
    private final long firstSeen;
    public final String groupName;
    private final long lastSeen;
    public final long timestamp;
    public final BuilderContext type;
    private static final String[] keys;

    // Decodes the obfuscated key table
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        // Each char is XORed with one of five masks cycling by position, then interned, so equal
        // results share one instance.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        keys = decoded;
    }
    private static final String logTag = JsonRecord.class.getSimpleName();

    protected JsonRecord(BaseBuilder<?, ?> builder) {
        this.type = BaseBuilder.getType(builder);
        this.groupName = BaseBuilder.getGroupName(builder);
        this.timestamp = BaseBuilder.getTimestamp(builder);
        this.elapsed = BaseBuilder.getElapsed(builder);
        this.firstSeen = BaseBuilder.getSessionId(builder);
        this.lastSeen = BaseBuilder.getLastSeen(builder);
        this.count = BaseBuilder.getCount(builder);
        // The attributes are copied into a new HashMap and wrapped read-only, so later changes to
        // the builder's map do not reach this record and callers cannot modify it.
        this.attributes = Collections.unmodifiableMap(new HashMap(BaseBuilder.getAttributes(builder)));
    }

    public static long readTimestamp(JSONObject jsonObject) throws JSONException {
        return jsonObject.getLong(keys[11]);
    }

    static long readElapsed(JSONObject jsonObject) throws JSONException {
        return jsonObject.getLong(keys[13]);
    }

    static Map<String, Object> readAttributes(JSONObject jsonObject) {
        // A missing or non-object attributes field gives a fresh, empty, mutable map rather than
        // null.
        JSONObject attributes = jsonObject.optJSONObject(keys[12]);
        if (attributes != null) {
            return JsonUtils.toStringMap(attributes);
        }
        return new HashMap();
    }

    public static String readGroupName(JSONObject jsonObject) {
        // optString yields an empty string for a missing key, so a missing and an empty group name
        // both come back as null.
        String groupName = jsonObject.optString(keys[10]);
        if (groupName == null || groupName.length() != 0) {
            return groupName;
        }
        return null;
    }

    /**
     * Removes the keys[8] field from the JSON objects in place; the list keeps the same objects.
     */
    public static void stripKeyField(List<JSONObject> builders) {
        Iterator it = builders.iterator();
        while (it.hasNext()) {
            ((JSONObject) it.next()).remove(keys[8]);
            if (loopGuard!=0) {
                return;
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[3], this.timestamp);
        json.put(keys[5], this.elapsed);
        json.put(keys[2], this.firstSeen);
        json.put(keys[1], this.lastSeen);
        json.put(keys[0], this.count);
        json.put(keys[7], new JSONObject(this.attributes));
        json.put(keys[6], this.type.getLabel());
        // The group name is written only when non-null and non-empty, which matches readGroupName
        // returning null for an empty value.
        if (!(this.groupName == null || this.groupName.length() <= 0)) {
            json.put(keys[4], this.groupName);
        }
        // Subclass fields are added last, so a subclass key equal to a base key replaces the base
        // value.
        writeExtras(json);
        return json;
    }

    public JSONObject toLabelJson() throws JSONException {
        JSONObject json = new JSONObject();
        
        // Holds only the type label plus whatever writeFields adds; timing, count and attribute
        // fields are left out.
        json.put(keys[9], this.type.getLabel());
        writeFields(json);
        return json;
    }

    protected abstract void writeExtras(JSONObject json) throws JSONException;

    /**
     * A subclass whose writeExtras calls writeFields must override this, or the two calls recurse
     * without end.
     */
    protected void writeFields(JSONObject json) throws JSONException {
        writeExtras(json);
    }


}
