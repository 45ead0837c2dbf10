package com.apptimize;

import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the app's own views (those whose class the app's class loader defined) from the framework's.
 */
class CustomViewSupport {
    /**
     * Weak keys, so a view no longer held elsewhere leaves the set; static, so shared by every
     * instance.
     */
    private static final Set<View> customViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private final ClassLoader loader;
    // Told when a tracked object of the app changed
    private final List<ObjectChangeListener> listeners = new CopyOnWriteArrayList<ObjectChangeListener>();

    /**
     * The owner and the context are not kept.
     */
    CustomViewSupport(ViewNodeFactory owner, ClassLoader loader, SdkContext context) {
        this.loader = loader;
    }

    /**
     * Notes whether the view is one of the app's own, before its node is made.
     */
    void prepare(View view) {
        // Loaders are compared by identity, so a class from any other loader, even a child of this
        // one, is not marked.
        if (view.getClass().getClassLoader() == loader) {
            // The set from newSetFromMap has no locking of its own, so every use goes through this
            // lock.
            synchronized (customViews) {
                customViews.add(view);
            }
        }
    }

    void addListener(ObjectChangeListener listener) {
        listeners.add(listener);
    }

    static boolean isCustomView(View view) {
        synchronized (customViews) {
            return customViews.contains(view);
        }
    }
}
