package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewTracker3 {
    private static final String tag = ViewTracker3.class.getSimpleName();
    private final ViewBindingRegistry viewMatcher;
    private final Settings2 registry;
    private final TrackingHelper helper;
    private final Map<View, TrackedView> viewStates;
    private final AdapterViewRegistry pool;
    private final CustomViewSupport factory;
    private final ContainerViewMatcher mapper;
    private final ViewHookInstaller2 lookup;
    private final ViewHookInstaller binder;
    public static boolean enabled = false;
    private final SdkContext context;

    public ViewTracker3(ClassLoader loader, ViewBindingRegistry matcher, Settings2 lookup, TrackingHelper helper, SdkContext context) {
        this.viewStates = (new WeakHashMap<>());
        this.viewMatcher = matcher;
        this.registry = lookup;
        this.helper = helper;
        this.pool = new AdapterViewRegistry(this, context);
        this.mapper = new ContainerViewMatcher(context);
        this.lookup = new ViewHookInstaller2(this);
        this.binder = new ViewHookInstaller(this);
        this.factory = new CustomViewSupport(this, loader, context);
        this.context = context;
        if (Flags.toggle) {
            enabled = !enabled;
        }

    }

    public boolean isUnsupportedView(View view) {
        Class clazz;
        try {
            clazz = Class.forName(strings[1]);
            return !clazz.isInstance(view);
        } catch (ClassNotFoundException ex) {
            Logger.warningThrowable(tag, strings[0], ex);
            return true;
        }
    }

    public TrackedView attachTracker(View view, Session session, Integer state) {
        boolean flag = enabled;
        TrackedView tracker;
        factory.prepare(view);
        tracker = this.getTracker(view);
        if (tracker == null) {
            if (view instanceof AdapterView) {
                tracker = new AdapterViewTracker((AdapterView) view, session, state, this);
                pool.register((AdapterView) view, (AdapterViewTracker) tracker);
                if (!flag) {
                    this.putTracker(view, tracker);
                    tracker.attach();
                    return tracker;
                }
            }
            if (ContainerViewMatcher.isContainer(view)) {
                tracker = new ViewGroupTracker((ViewGroup) view, session, state, this);
                if (!flag) {
                    this.putTracker(view, tracker);
                    tracker.attach();
                    return tracker;
                }
            }
            if (CustomViewSupport.isCustomView(view)) {
                tracker = new CustomViewTracker(view, session, state, this);
                if (!flag) {
                    this.putTracker(view, tracker);
                    tracker.attach();
                    return tracker;
                }
            }
            tracker = new SimpleViewTracker(view, session, state, this);
            this.putTracker(view, tracker);
            tracker.attach();
            return tracker;
        } else {
            tracker.update(session, state);
            return tracker;
        }
    }

    public TrackedView attachEventTracker(View view, Session session, Integer state) {
        TrackedView base = this.getTracker(view);
        if (base != null && base instanceof EventViewTracker) {
            base.update(session, null);
            ((EventViewTracker) base).setState(state);
            return base;
        } else {
            if (view instanceof AdapterView || ContainerViewMatcher.isContainer(view)) {
                context.getEventReporter().report(EventType.EVENT_TRACKER_ON_CONTAINER);
            }

            base = new EventViewTracker(view, session, state, this);
            this.putTracker(view, base);
            base.attach();
            return base;
        }
    }

    public synchronized void putTracker(View view, TrackedView state) {
        this.viewStates.put(view, state);
    }

    public synchronized TrackedView getTracker(View view) {
        return this.viewStates.get(view);
    }

    public ViewBindingRegistry getRegistry() {
        return this.viewMatcher;
    }

    public Settings2 getLookup() {
        return this.registry;
    }

    public TrackingHelper getHelper() {
        return helper;
    }

    public CustomViewSupport getFactory() {
        return this.factory;
    }
    private static final String[] strings;
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // XOR with a rotating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }
}
