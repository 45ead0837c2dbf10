package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

/**
 * The registry of hooked methods and of the backend that installs the hooks.
 */
final class HookManager {
    /**
     * Volatile so unlocked readers see shutdown and setHandler at once; handler itself is read
     * only under the class lock.
     */
    private static volatile boolean handlerReady;
    private static HookHandler handler;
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
    static synchronized void shutdown() {
        // Cleared first, so unlocked readers stop seeing hooks as active before the backend
        // resets.
        handlerReady = false;
        if (handler != null) {
            handler.reset();
            handler = null;
        }
    }

    /**
     * Starts the hook backend. Once it is ready, it hooks each method that has callbacks, now and later.
     *
     * @return whether the backend is ready.
     */
    static synchronized boolean setHandler(HookHandler backend, Context context, boolean isDebug) {
        // Short-circuits, so an unsupported backend is never initialized; on failure the previous
        // handler stays in place.
        if (!backend.isSupported() || !backend.initialize(context, isDebug) || !backend.isReady()) {
            return false;
        }
        handler = backend;
        handlerReady = true;
        // Methods that got callbacks before the backend was ready are hooked here; later ones are
        // hooked in addCallback.
        for (Method method : callbacks.keySet()) {
            hook(method);
        }
        return true;
    }

    private static void hook(Method method) {
        // The backend hears of the method before it is hooked with its id.
        handler.onMethodRegistered(method);
        handler.onMethodHooked(method, DexHookRunner.register(method), method.getExceptionTypes().length > 0);
    }

    static synchronized void addCallback(Method method, HookCallback callback) {
        List<HookCallback> list = callbacks.get(method);
        // Only a method's first callback hooks it; later ones just join the list.
        if (list == null) {
            // Copy-on-write so that dispatchInvoke can iterate outside the lock while callbacks
            // are added.
            list = new CopyOnWriteArrayList<HookCallback>();
            callbacks.put(method, list);
            if (handler != null) {
                hook(method);
            }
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
                // Matches by exact class, so a subclass of an existing callback is still added.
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

    /**
     * A hooked call: its callbacks are told before the original method runs and after it returned.
     *
     * @return the original's result; null for a null method.
     */
    @SneakyThrows
    static Object dispatchInvoke(Object thiz, Method method, Object a1, Object a2, Object a3, Object a4,
                                 Object a5, Object a6, Object a7, Object a8) {
        if (method == null) {
            return null;
        }
        // Hooked calls always pass eight slots; these are cut to the method's arity, e.g. two
        // parameters keep a1 and a2.
        Object[] args = Arrays.copyOf(new Object[] {a1, a2, a3, a4, a5, a6, a7, a8}, method.getParameterTypes().length);
        List<HookCallback> list;
        // The map is a plain HashMap, so only the lookup holds the lock; callbacks run unlocked.
        synchronized (HookManager.class) {
            list = callbacks.get(method);
        }
        // A method with no callbacks still runs the original.
        if (list == null) {
            list = Collections.emptyList();
        }
        for (HookCallback callback : list) {
            callback.onInvoke(method, thiz, args);
        }
        Object result;
        try {
            // Needed for private and package methods; it is set on every call.
            method.setAccessible(true);
            result = method.invoke(thiz, args);
        } catch (InvocationTargetException e) {
            // The original's own exception is rethrown unwrapped; @SneakyThrows lets checked ones
            // pass undeclared.
            throw e.getCause();
        }
        // Skipped when the original throws.
        for (HookCallback callback : list) {
            callback.onResult(method, thiz, args, result);
        }
        return result;
    }
}
