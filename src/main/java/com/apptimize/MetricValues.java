/*
 * Keeps one variant's metric numbers by name behind the instance's lock. setNumber overwrites a
 * value, incrementNumber adds to it, toJson writes each value as a JSON number, and fromJson
 * builds a new instance from such an object.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metric values kept for one variant: numbers by metric name.
 */
class MetricValues {
    private final Map<String, Double> numbers = new HashMap<String, Double>();

    synchronized void setNumber(String name, double value) {
        numbers.put(name, value);
    }

    synchronized void incrementNumber(String name, double value) {
        // A name not yet present starts at the added value, so adding 2 and then 3 to a new name
        // gives 5.
        Double old = numbers.get(name);
        numbers.put(name, old == null ? value : old + value);
    }

    synchronized void clear() {
        numbers.clear();
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Double> number : numbers.entrySet()) {
            json.put(number.getKey(), number.getValue().doubleValue());
        }
        return json;
    }

    static MetricValues fromJson(JSONObject json) throws JSONException {
        MetricValues values = new MetricValues();
        // A null object gives an empty instance instead of failing, while a value that cannot be
        // read as a number makes getDouble throw JSONException.
        if (json != null) {
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                values.setNumber(name, json.getDouble(name));
            }
        }
        return values;
    }
}
