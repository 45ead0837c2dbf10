/*
 * Compares values loosely: numbers are equal when their double values differ by less than 0.0001.
 * deepEquals applies this rule recursively through maps and lists, while mapsEqual checks one flat
 * level of a string-keyed map; other values fall back to equals.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueComparator {
     private static double EPSILON = 0.0001;

    public static boolean deepEquals(final Object a, final Object b) {
        if (a == b) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }

        if (a instanceof Number && b instanceof Number) {
            return numbersEqual((Number) a, (Number) b);
        }

        if (a instanceof Map && b instanceof Map) {
            Map m1 = (Map) a;
            Map m2 = (Map) b;

            // Union of both key sets, so a key missing on one side is compared against null. A
            // null value on one side and an absent key on the other count as equal.
            HashSet<Object> keys = new HashSet();
            keys.addAll(m1.keySet());
            keys.addAll(m2.keySet());
            for (Object key : keys) {
                boolean eq = deepEquals(m1.get(key), m2.get(key));
                if (!eq) {
                    return false;
                }
            }
            return true;

        } else if (a instanceof List && b instanceof List) {
            List l1 = (List) a;
            List l2 = (List) b;

            if (l1.size() != l2.size()) {
                return false;
            }

            for (int i = 0; i < l1.size(); i++) {
                boolean eq = deepEquals(l1.get(i), l2.get(i));
                if (!eq) {
                    return false;
                }
            }
            return true;
        }

        // Reached for any pair that is not two numbers, two maps or two lists; a Map against a
        // List, for instance, uses a.equals(b).
        return a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static boolean mapsEqual(Map<String, Object> a, Map<String, Object> b)
    {
        // Key sets must match exactly, unlike deepEquals, so here an explicit null value and a
        // missing key differ.
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }

        for(String key : a.keySet())
        {
            Object aValue = a.get(key);
            Object bValue = b.get(key);

            if (aValue == null || bValue == null) {
                if (aValue != bValue) {
                    return false;
                }
            } else if (aValue instanceof Number && bValue instanceof Number) {
                if (!numbersEqual((Number) aValue, (Number) bValue)) {
                    return false;
                }
            } else {
                if (!aValue.equals(bValue)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean numbersEqual(Number first, Number second) {
        // Example: 1 and 1.00005 differ by 0.00005, under EPSILON, so they are equal; 1 and 1.0002
        // are not.
        double diff = first.doubleValue() - second.doubleValue();
        return Math.abs(diff) < EPSILON;
    }
}
