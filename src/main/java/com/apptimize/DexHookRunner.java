package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys of the hooked methods: the hook runtime calls ObjectInvoker back with the key that a method got when it
 * was hooked.
 */
final class DexHookRunner {
    private static final List<Method> methods = new ArrayList<Method>();

    private DexHookRunner() {
    }

    static synchronized int register(Method method) {
        // indexOf compares with Method.equals, so a method registered again keeps its first key;
        // keys start at 0 and are never reused.
        int key = methods.indexOf(method);
        if (key < 0) {
            methods.add(method);
            key = methods.size() - 1;
        }
        return key;
    }

    /**
     * @return the hooked method of the key, or null for a key that no hook got.
     */
    static synchronized Method resolve(long key) {
        // The range is checked on the long before the cast, so a key beyond int range gives null
        // rather than wrapping.
        return key >= 0 && key < methods.size() ? methods.get((int) key) : null;
    }
}
