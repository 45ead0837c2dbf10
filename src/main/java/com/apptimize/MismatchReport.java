package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/**
 * What a process reports when a call that another process made gives it another version than it gave there.
 */
class MismatchReport extends HashMap<String, Object> {
    final Object owner;

    MismatchReport(Object owner, String entryKey, String name, Object[] arguments, long expected, long actual) {
        // owner is a field, not a map entry, so it stays out of the report's contents and out of
        // equals.
        this.owner = owner;

        this.put("entry", entryKey);
        this.put("call", name);
        // Arrays.toString flattens the arguments into one string; nested arrays show as
        // type-and-hash text.
        this.put("arguments", Arrays.toString(arguments));
        this.put("expected", expected);
        this.put("actual", actual);
    }
}
