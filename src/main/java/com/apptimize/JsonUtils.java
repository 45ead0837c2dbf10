/*
 * Converts between org.json trees and plain Java collections in both directions. toJavaValue
 * recurses through arrays and objects into ArrayList and HashMap, widens Integer to Long and maps
 * the JSON null marker to Java null. toJsonObject and toJsonArray walk Maps and Collections back
 * into org.json form through toJsonValue. jsonEquals normalizes both sides with toJavaValue before
 * comparing them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  /**
   * Message used when toJsonObject meets a null key.
   */
  private static final String nullKeyMessage = decode("");

  public static Object toJavaValue(Object source) {
    if (source instanceof JSONArray) {
      return toJavaList((JSONArray) source);
    }

    if (source instanceof JSONObject) {
      return toJavaMap((JSONObject) source);
    }

    // Integers are widened so numbers compare alike, e.g. Integer 5 becomes 5L; a Long is returned
    // unchanged.
    if (source instanceof Integer) {
      return ((Integer) source).longValue();
    }

    // JSONObject.NULL, the JSON null marker, becomes Java null.
    if (JSONObject.NULL.equals(source)) {
      return null;
    }

    return source;
  }

  public static List<Object> toJavaList(JSONArray source) {
    List result = new ArrayList<Object>();
    for (int index = 0; index < source.length(); ++index) {
      result.add(toJavaValue(source.opt(index)));
    }
    return result;
  }

  public static Map<Object, Object> toJavaMap(JSONObject source) {
    Map<Object, Object> result = new HashMap<Object, Object>();
    for (Iterator<String> iter = source.keys(); iter.hasNext();) {
      String key = iter.next();
      // Null keys are skipped; opt gives JSONObject.NULL for a JSON null, so such values pass the
      // check below and are stored as null.
      if (key == null) continue;
      Object value = source.opt(key);
      if (value == null) continue;
      result.put(key, toJavaValue(value));
    }
    return result;
  }

  public static Map<String, Object> toStringMap(JSONObject source) {
    return toTypedMap(source, Object.class);
  }

  public static <T> Map<String, T> toTypedMap(JSONObject source, Class<T> valueClass) {
    Map<String, T> result = new HashMap<String, T>();
    for (Iterator<String> keys = source.keys(); keys.hasNext();) {
      String key = keys.next();

      Object value = source.opt(key);
      // Values that are not instances of valueClass are dropped, and nothing is converted, so
      // nested JSONObject and JSONArray values stay as org.json objects.
      if (valueClass.isInstance(value)) {
        result.put(key, valueClass.cast(value));
      }
    }
    return result;
  }

  public static <T> Map<String, T> getTypedMap(String key, JSONObject source, Class<T> valueClass) {
    // A missing key or a non-object value gives an empty map, never null.
    JSONObject value = source.optJSONObject(key);
    if (value == null) {
      return new HashMap<String, T>();
    }
    return toTypedMap(value, valueClass);
  }

  public static JSONObject toJsonObject(Map<?, ?> source) throws JSONException {
    JSONObject result = new JSONObject();
    for (Map.Entry<?, ?> e : source.entrySet()) {
      // A null key throws NullPointerException; a non-String key fails the cast with
      // ClassCastException.
      if (e.getKey() == null) {
        throw new NullPointerException(nullKeyMessage);
      }
      result.put((String) e.getKey(), toJsonValue(e.getValue()));
    }

    return result;
  }

  public static JSONArray toJsonArray(Collection<Object> source) throws JSONException {
    JSONArray result = new JSONArray();
    for (Object entry : source) {
      result.put(toJsonValue(entry));
    }

    return result;
  }

  private static Object toJsonValue(Object value) throws JSONException {
    if (value instanceof Collection<?>) {
      return toJsonArray((Collection<Object>) value);
    }

    if (value instanceof Map<?, ?>) {
      return toJsonObject((Map<?, ?>) value);
    }

    return value; // Does not require conversion.
  }

  public static boolean jsonEquals(Object left, Object right) {
    // Both sides pass through toJavaValue first, so Integer 1 and Long 1 reach deepEquals as the
    // same Long.
    return ValueComparator.deepEquals(JsonUtils.toJavaValue(left), JsonUtils.toJavaValue(right));
  }

  // Reverses the repeating five-step XOR applied to the stored string.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int key;
      switch (n % 5) {
        case 0:
          key = 53;
          break;
        case 1:
          key = 109;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 25;
          break;
        default:
          key = 37;
          break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }
}
