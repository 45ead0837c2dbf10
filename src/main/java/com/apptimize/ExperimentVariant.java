package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant row of the v3 format: its id, its share of users in percent and its value, one subclass per kind of
 * value. Every key of the format, and the name of each kind, is blank in this build, so the kind of a row
 * follows from the JSON type of its value.
 */
abstract class ExperimentVariant<T> {
    private final long id;
    private final double percent;
    private final T value;

    ExperimentVariant(long id, double percent, T value) {
        this.id = id;
        this.percent = percent;
        this.value = value;
    }

    long getId() {
        return id;
    }

    double getPercent() {
        return percent;
    }

    T getValue() {
        return value;
    }

    void writeValue(JSONObject json) throws JSONException {
        json.put("", value);
    }

    static ExperimentVariant fromJson(JSONObject json, String type) throws JSONException {
        long id = json.getLong("");
        double percent = json.getDouble("");
        Object value = json.opt("");
        // The kind of row follows the JSON type of the value: an array, a whole number, any other
        // number, and otherwise a string.
        if (value instanceof JSONArray) {
            return new JsonActionRow(id, percent, JsonEntry.fromJson((JSONArray) value));
        }
        if (value instanceof Integer || value instanceof Long) {
            // A Long value is narrowed to int, so a value beyond the int range wraps.
            return new IntegerActionRow(id, percent, ((Number) value).intValue());
        }
        if (value instanceof Number) {
            return new DoubleActionRow(id, percent, ((Number) value).doubleValue());
        }
        // Any other value, a missing one included, makes a string row. Its value is null unless
        // the JSON value is a string.
        return new StringActionRow(id, percent, value instanceof String ? (String) value : null);
    }

    static JSONObject toJson(ExperimentVariant<?> variant) throws JSONException {
        JSONObject json = new JSONObject().put("", variant.id).put("", variant.percent);
        // Each subclass writes its own value, in its own form.
        variant.writeValue(json);
        return json;
    }
}
