/*
 * Keeps view bindings indexed by the name of the class that owns their target and then by binding
 * name, and resolves them by walking up a class hierarchy. registerAndBind stores a binding and
 * then adds a BindingHook carrying the listener to its target method through HookManager, so
 * setListener must run first or the hook step logs an error instead. collectViewData walks a
 * view's class chain and gathers each matching binding's serialized JSON into one array.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBindingRegistry {
    public static final String className = ViewBindingRegistry.class.getSimpleName();

    /**
     * The outer key is the owning class's fully qualified name and the inner key is the binding
     * name; a second binding with the same class and name replaces the first.
     */
    private final Map<String, Map<String, ViewBinding<?, ?, ?>>> handlersByClass;

    /**
     * Null until setListener is called, and bindMethod installs no hook while it is null.
     */
    private BindingListener listener;

    private static final String[] messages;

    static {
        // XOR-decode the log messages
        String[] encoded = {"", "", "", "", "", "", "", ""};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] ca = encoded[n].toCharArray();
            for (int i = 0; i < ca.length; i++) {
                int j = i % 5;
                if (j == 0) {
                    ca[i] ^= 45;
                } else if (j == 1) {
                    ca[i] ^= 13;
                } else if (j == 2) {
                    ca[i] ^= 97;
                } else if (j == 3) {
                    ca[i] ^= 33;
                } else {
                    ca[i] ^= 58;
                }
            }
            messages[n] = new String(ca).intern();
        }
    }

    public ViewBindingRegistry() {
        this.handlersByClass = new HashMap<>();
    }

    public <S, T, V> ViewBinding<S, T, V> registerAndBind(ViewBinding<S, T, V> binding) {
        register(binding);

        Method attachMethod;
        // A NoSuchMethodException from findMethod is logged as a warning, and the binding stays
        // registered but unhooked; the binding is returned either way.
        try {
            attachMethod = binding.getTarget().findMethod();
            bindMethod(binding, attachMethod);
        } catch (NoSuchMethodException e) {
            String msg = messages[0] + binding.getName();
            Logger.warningThrowable(className, msg, e);
        }

        return binding;
    }

    public ViewBinding register(ViewBinding<?, ?, ?> binding) {
        boolean debug = RuntimeFlags.debug;

        String className = binding.getTarget().getOwnerClass().getName();

        // This only logs; registration goes ahead even when the check reports an error.
        warnUnbound(binding);

        if (!handlersByClass.containsKey(className)) {
            handlersByClass.put(className, new HashMap<String, ViewBinding<?, ?, ?>>());
        }

        Map<String, ViewBinding<?, ?, ?>> handlers = handlersByClass.get(className);
        handlers.put(binding.getName(), binding);

        if (Flags.enabled) {
            RuntimeFlags.debug = !debug;
        }

        return binding;
    }

    private static void warnUnbound(ViewBinding<?,?,?> binding) {
        boolean unboundDrawable;
        Class<?> valueClass = binding.getValueType().getValueClass();

        boolean isDrawable = Drawable.class.isAssignableFrom(valueClass);
        boolean isProvider = DrawableProvider.class.isAssignableFrom(valueClass);

        unboundDrawable = (isDrawable || isProvider);

        // Drawable and DrawableProvider value types, subclasses included, are flagged only when
        // PropertyNames does not support the binding's name.
        if (unboundDrawable && !PropertyNames.isSupported(binding.getName())) {
            String message = messages[3]
                + binding.getName()
                + messages[4];
            Logger.error(className, message);
        }
    }

    private void bindMethod(ViewBinding<?,?,?> binding, Method attachMethod) {
        // A null method is logged at debug level and nothing is hooked.
        if (attachMethod == null) {
            String msg = messages[2] + binding;
            Logger.debugRemote(className, msg);
            return;
        }
        if (listener != null) {
            // The callback is added before setMethod, so the binding records only a method that
            // already has a hook.
            HookManager.addCallback(attachMethod, new BindingHook(listener, binding, attachMethod));
            binding.setMethod(attachMethod);
            if (!RuntimeFlags.debug) {
                return;
            }
        }
        // Reached when no listener is set, so no hook is added for this binding.
        Logger.error(className, messages[1]);
    }

    /**
     * Hooks a binding with a method the caller resolved, going through the same null and listener
     * checks.
     */
    public void attachMethod(ViewBinding<?,?,?> binding, Method method) {
        bindMethod(binding, method);
    }

    public ViewBinding<?,?,?> find(Object object, String id) {
        return findInHierarchy(object.getClass(), id);
    }

    /**
     * The class itself is checked before its superclasses, so a subclass binding shadows a parent
     * one with the same id, and null is returned once getSuperclass runs past Object. Example: for
     * a Button with no map of its own, the lookup moves on to TextView, then View.
     */
    private ViewBinding<?,?,?> findInHierarchy(Class<?> clazz, String id) {
        if (clazz == null) return null;

        String className = clazz.getName();
        Map<String, ViewBinding<?, ?, ?>> handlers = handlersByClass.get(className);

        if (handlers != null && handlers.containsKey(id)) {
            return handlers.get(id);
        }

        return findInHierarchy(clazz.getSuperclass(), id);
    }

    public JSONArray collectViewData(View view) {
        boolean debug = RuntimeFlags.debug;

        JSONArray result = new JSONArray();
        Class viewClass = view.getClass();

        // We iterate up the chain of superclasses until it ends
        while (viewClass != null) {
            // Bindings registered on ancestor classes are collected as well, starting from the
            // view's own class and moving upward.
            Map<String, ViewBinding<?, ?, ?>> bindings = handlersByClass.get(viewClass.getName());

            if (bindings != null || debug) {
                for (ViewBinding<?,?, ?> binding : bindings.values()) {
                    try {
                        JSONObject data = binding.serialize(view);

                        // With RuntimeFlags.debug off, a null serialization is logged at info
                        // level and left out of the result.
                        if (data == null) {
                            Logger.info(className, String.format(messages[5], binding.getName(), view));

                            if (!debug) continue;
                        }
                        result.put(data);
                    } catch (JSONException exc) {
                        Logger.infoThrowable(className, String.format(messages[6], binding.getName(), view), exc);
                    } catch (BindingException exc) {
                        // IgnorableBindingException is dropped silently unless verbose logging or
                        // debug is on; other BindingExceptions are logged at debug level.
                        if (exc instanceof IgnorableBindingException && !LogSettings.verbose && !debug) {
                            continue;
                        }
                        Logger.debugThrowable(className, String.format(messages[7], binding.getName(), view), exc);
                    }

                    if (debug) break;
                }
            }

            viewClass = viewClass.getSuperclass();

            if (debug) break;
        }

        return result;
    }

    /**
     * Must be called before registerAndBind or attachMethod for their hooks to be installed.
     */
    public void setListener(BindingListener listener) {
        this.listener = listener;
    }
}
