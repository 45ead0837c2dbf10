package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of hooked methods and of the backend that installs the hooks.
 */
final class HookManager {
    private static volatile boolean handlerReady;
    /**
     * The callbacks of each hooked method.
     */
    static final Map<Method, List<HookCallback>> callbacks = new HashMap<Method, List<HookCallback>>();

    private HookManager() {
    }

    /**
     * @return whether hooks are installed, so that stack traces run through hook frames.
     */
    static boolean hasActiveHooks() {
        return handlerReady;
    }

    static boolean isHandlerReady() {
        return handlerReady;
    }

    /**
     * Releases the hook backend.
     */
    static void shutdown() {
        handlerReady = false;
    }

    static synchronized void addCallback(Method method, HookCallback callback) {
        List<HookCallback> list = callbacks.get(method);
        if (list == null) {
            list = new CopyOnWriteArrayList<HookCallback>();
            callbacks.put(method, list);
        }
        list.add(callback);
    }

    /**
     * Adds the callback unless the method has one of its class already.
     */
    static synchronized void addCallbackIfAbsent(Method method, HookCallback callback) {
        List<HookCallback> list = callbacks.get(method);
        if (list != null) {
            for (HookCallback existing : list) {
                if (existing.getClass() == callback.getClass()) {
                    return;
                }
            }
        }
        addCallback(method, callback);
    }

    /**
     * @return whether the hooks are loaded and enabled, so that hooked calls reach their callbacks.
     */
    static boolean isLoadedAndEnabled() {
        return handlerReady;
    }
}
