package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hooks the event calls of the other analytics SDKs that the app holds, so that each call becomes an event or an
 * attribute of the delegate. The names of those SDKs' classes and methods are blank in this build, so their
 * lookup fails and nothing is hooked.
 */
class EventDispatcher {
    static final String TAG = EventDispatcher.class.getSimpleName();

    final ExperimentController delegate;

    EventDispatcher(ExperimentController delegate, ClassLoader loader) {
        this.delegate = delegate;
        // Each hook is looked up on its own, so one that fails does not stop the others.
        hook(loader, "", "", new MapEventHandler(this, EventSource.METRIC), String.class, Map.class);
        hook(loader, "", "", new EmptyMapEventHandler(this, EventSource.METRIC), String.class);
        hook(loader, "", "", new JsonEventHandler(this, EventSource.METRIC), String.class, JSONObject.class);
        hook(loader, "", "", new TrackEventHandler(this), String.class);
    }

    private static void hook(ClassLoader loader, String className, String methodName, HookCallback handler,
                             Class<?>... parameterTypes) {
        try {
            // The class is not initialized by the lookup, and getDeclaredMethod finds only methods
            // declared on that class with exactly these parameter types, not inherited ones.
            Method method = Class.forName(className, false, loader).getDeclaredMethod(methodName, parameterTypes);
            HookManager.addCallback(method, handler);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Logger.debug(TAG, e.toString());
        }
    }
}
