/*
 * Creates tracker nodes for views and caches one per view. attachTracker reuses a cached node or
 * builds a new one, checking whether the view is an adapter view, a container or a custom view.
 * attachEventTracker does the same for event trackers. When the app writes a bound property,
 * onPropertyWritten passes the write to that view's tracker so the tracker can reapply its
 * override. Collaborators built in the constructor are shared with the nodes through getters.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewNodeFactory implements BindingListener {
    private static final String tag = ViewNodeFactory.class.getSimpleName();
    private final ViewBindingRegistry registry;
    private final MainThreadQueue queue;
    private final TrackingHelper helper;
    /**
     * Keys are held weakly, so an entry disappears once its view is no longer reachable elsewhere.
     * After construction the map is only accessed through the synchronized putTracker and
     * getTracker.
     */
    private final Map<View, ExperimentNode> viewStates;
    private final AdapterViewRegistry adapterViews;
    private final CustomViewSupport customViews;
    private final ContainerViewMatcher mapper;
    private final ClickHookInstaller lookup;
    private final ClickHookInstaller binder;
    /**
     * Static, so it is shared by every instance; each construction while Flags.toggle is set flips
     * it, which means two such constructions restore the earlier value.
     */
    public static boolean enabled = false;
    private final SdkContext context;

    public ViewNodeFactory(ClassLoader loader, ViewBindingRegistry matcher, MainThreadQueue queue, TrackingHelper helper, SdkContext context) {
        this.viewStates = (new WeakHashMap<>());
        this.registry = matcher;
        this.queue = queue;
        this.helper = helper;
        this.adapterViews = new AdapterViewRegistry(this, context);
        this.mapper = new ContainerViewMatcher(context);
        this.lookup = new ClickHookInstaller(this);
        this.binder = new ClickHookInstaller(this);
        this.customViews = new CustomViewSupport(this, loader, context);
        this.context = context;
        if (Flags.toggle) {
            enabled = !enabled;
        }

    }

    /**
     * The class is looked up by name on every call, and views that are instances of it count as
     * unsupported. If the class is absent, the lookup failure is logged and every view counts as
     * supported.
     */
    public boolean isSupportedView(View view) {
        Class clazz;
        try {
            clazz = Class.forName(strings[1]);
            return !clazz.isInstance(view);
        } catch (ClassNotFoundException ex) {
            Logger.warningThrowable(tag, strings[0], ex);
            return true;
        }
    }

    public ExperimentNode attachTracker(View view, NodeState state, Integer position) {
        // Read once, so the branch choice stays fixed for the whole call.
        boolean flag = enabled;
        ExperimentNode tracker;
        // Runs for every view, including views that already have a tracker.
        customViews.prepare(view);
        tracker = this.getTracker(view);
        if (tracker == null) {
            // Categories are checked in a fixed order: adapter view, container, custom view, then
            // a plain node. While the flag is false, the first match is cached, started and
            // returned.
            if (view instanceof AdapterView) {
                tracker = new ViewNode(view, state, position, this);
                // Only adapter views are registered with the adapter view registry.
                adapterViews.register((AdapterView) view, (ViewNode) tracker);
                if (!flag) {
                    this.putTracker(view, tracker);
                    tracker.start();
                    return tracker;
                }
            }
            if (ContainerViewMatcher.isContainer(view)) {
                tracker = new ViewNode((ViewGroup) view, state, position, this);
                if (!flag) {
                    this.putTracker(view, tracker);
                    tracker.start();
                    return tracker;
                }
            }
            if (CustomViewSupport.isCustomView(view)) {
                tracker = new ViewNode(view, state, position, this);
                if (!flag) {
                    this.putTracker(view, tracker);
                    tracker.start();
                    return tracker;
                }
            }
            // If no category returned earlier, the node built on this line is the one cached and
            // started.
            tracker = new ViewNode(view, state, position, this);
            this.putTracker(view, tracker);
            tracker.start();
            return tracker;
        } else {
            // A tracker that already exists is kept and only its state and position change;
            // position may be null.
            tracker.setState(state, position);
            return tracker;
        }
    }

    /**
     * A cached tracker is reused only if it is an EventViewTracker. Any other cached node is
     * replaced in the map by a new event tracker.
     */
    public ExperimentNode attachEventTracker(View view, NodeState state, Integer position) {
        ExperimentNode tracker = this.getTracker(view);
        if (tracker != null && tracker instanceof EventViewTracker) {
            // The shared setState gets a null position, and the event tracker's own setState then
            // receives the real position.
            tracker.setState(state, null);
            ((EventViewTracker) tracker).setState(position);
            return tracker;
        } else {
            if (view instanceof AdapterView || ContainerViewMatcher.isContainer(view)) {
                // Placing an event tracker on an adapter view or container is reported, but the
                // tracker is still attached.
                context.getEventReporter().report(EventType.EVENT_TRACKER_ON_CONTAINER);
            }

            tracker = new EventViewTracker(view, state, position, this);
            this.putTracker(view, tracker);
            tracker.start();
            return tracker;
        }
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe on its own.
     */
    public synchronized void putTracker(View view, ExperimentNode tracker) {
        this.viewStates.put(view, tracker);
    }

    public synchronized ExperimentNode getTracker(View view) {
        return this.viewStates.get(view);
    }

    public ViewBindingRegistry getRegistry() {
        return this.registry;
    }

    public MainThreadQueue getQueue() {
        return this.queue;
    }

    public TrackingHelper getHelper() {
        return helper;
    }

    public AdapterViewRegistry getAdapterViews() {
        return this.adapterViews;
    }

    public CustomViewSupport getCustomViews() {
        return this.customViews;
    }

    /**
     * The app wrote a bound property of a view: its tracker re-applies the override.
     */
    @Override
    public void onPropertyWritten(Object view, ViewBinding<?, ?, ?> binding, Method method) {
        // The cast requires a View; writes to views that have no tracker are ignored.
        ExperimentNode tracker = getTracker((View) view);
        if (tracker != null) {
            tracker.hookMethod(binding, method);
        }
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
