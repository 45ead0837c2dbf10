/*
 * Tracks an Android app's activities, fragments and hooked objects. It keeps state Tokens and
 * tracker lists in three caches, keyed by activity, fragment or object and filled on first
 * request. The constructor wires a binder, a hook registry, a node factory and a configurator, and
 * registers listeners that call back in through the static call* bridges. Work goes to the
 * MainThreadQueue by post or enqueue, and most getters first check they run on its thread. A shown
 * activity's trackers go to the experiment manager and its decor view gets layout and scroll
 * listeners; pausing or removal takes trackers out again.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeTracker {
    static final String tag = ViewTreeTracker.class.getSimpleName();

    /**
     * Receives tracker lists through addTrackedItems and removeTrackedItems as activities,
     * fragments and objects appear and go away.
     */
    final ExperimentManager cacheUpdater;
    /**
     * Handed to every Token factory call and set as the registry's listener; its custom-view list
     * is watched when hooks are enabled.
     */
    final ViewNodeFactory controller;

    /**
     * When true, getActivityJson and getFragmentObjects stop after the first fragment, and each
     * new tracker flips Flags.state.
     */
    public static boolean testMode = false;

    final MainThreadQueue dispatcher;

    ResourceProvider resourceProvider;

    private ViewBindingRegistry hooks;

    /**
     * Passed to every Token this class creates; applyConfig reads its version when it asks for
     * targets.
     */
    Dispatcher config = Dispatcher.create();

    final TrackingConfigurator configurator;

    /**
     * Token state and tracker lists per activity; the object and fragment caches below work the
     * same way for their own keys.
     */
    private final ValueCache<Activity> activityCache = new ValueCache<>(true);
    final ValueCache<Object> objectCache = new ValueCache<>(true);
    ValueCache<FragmentWrapper> fragmentCache = new ValueCache<>(false);

    /**
     * Maps each bound object to whether its activity was enabled at bind time; weak keys let an
     * entry go once its object is garbage-collected.
     */
    final Map<Object, Boolean> observedObjects = new WeakHashMap<>();

    private final ListenerHolder listenerHolder;

    // When set, only activities that pass the explicit check are tracked
    final boolean explicitOnly;

    private ObjectBinder binder;

    // The listeners of the objects that the hooks report, handed on by the lifecycle source
    private final List<ActivityListener> objectListeners = new CopyOnWriteArrayList<>();

    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        // Built like the other string tables: each char is XORed with a mask that cycles through
        // five values by position, then interned.
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private static void initModules(ViewBindingRegistry registry,
            ResourceProvider repository) {

        AutoCompleteRegistrar.register(registry);
    }

    public ViewTreeTracker(ClassLoader loader, ActivityEventSource lifecycle, EventReporter eventReporter, SdkContext context, ExperimentManager experimentMgr, MainThreadQueue dispatcher, ResourceProvider repository, boolean explicitOnly) {
        this.dispatcher = dispatcher;
        this.resourceProvider = repository;
        this.cacheUpdater = experimentMgr;

        this.binder = new ObjectBinder(this.dispatcher, context);
        this.binder.addListener(new ViewListener(this));

        this.hooks = new ViewBindingRegistry();
        this.listenerHolder = new ListenerHolder(this);
        this.controller = new ViewNodeFactory(loader, this.hooks, this.dispatcher, this.listenerHolder, context);
        this.explicitOnly = explicitOnly;
        this.hooks.setListener(this.controller);
        initModules(this.hooks, repository);

        this.configurator = new TrackingConfigurator(
                this,
                eventReporter,
                context.getSettings(),
                this.dispatcher);

        // The lifecycle source and the reporter are optional; with null, no activity or report
        // events reach this tracker.
        if (lifecycle != null) {
            lifecycle.addListener(new ActivityLifecycleAdapter(this));
        }

        if (eventReporter != null) {
            eventReporter.setListener(new ReportListener(this));
        }
        // The repository gets the configurator only after it is built, so it is never handed a
        // null.
        repository.setConfigurator(this.configurator);
        // An existing experiment state triggers an update, posted at once with click false.
        if (experimentMgr.getCurrentState() != null) {
            updateEnabled(false);
        }
        experimentMgr.addEventListener(new ExperimentListener(this));

        // Activity event and custom-view listeners are only added when the hook manager is loaded
        // and enabled.
        if (HookManager.isLoadedAndEnabled()) {
            if (lifecycle != null) {
                lifecycle.onEvent(new ViewEventListener(this));
            }
            this.controller.getCustomViews().addListener(new CustomViewChangeListener(this));
        }

        // In test mode each constructed tracker toggles the shared Flags.state, so two trackers
        // leave it as it started.
        if (testMode) {
            Flags.state = !Flags.state;
        }

    }

    /**
     * Runs later on the dispatcher, not in the caller; click is true from refresh and false from
     * the constructor.
     */
    private void updateEnabled(final boolean click) {
        this.dispatcher.post(new HelperTag(this, click));
    }

    /**
     * Returns the activity's state JSON followed by every cached fragment's state, not only this
     * activity's: with fragments A and B outside test mode the array is [activity, A, B], in test
     * mode at most [activity, A]. A disabled activity gives an empty array.
     */
    public JSONArray getActivityJson(Activity activity) throws JSONException {
        boolean updateFragments = testMode;
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        JSONArray array = new JSONArray();
        if (isEnabledFor(activity)) {
            array.put(getActivityState(activity).toJson());
            Iterator<Token> fragmentStates = this.fragmentCache.values().iterator();
            do {
                if (!fragmentStates.hasNext()) {
                    return array;
                }
                array.put(fragmentStates.next().toJson());
            } while (!updateFragments);
        }
        return array;
    }

    /**
     * Returns the cached Token or creates and caches one, so the first call for an activity fixes
     * the state later calls get.
     */
    final Token getActivityState(Activity activity) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        Token state = this.activityCache.get(activity);
        if (state != null) {
            return state;
        }
        state = Token.forActivity(activity, this.config, this.controller);
        this.activityCache.put(activity, state);
        return state;
    }

    private Token getFragmentState(Activity activity, FragmentWrapper fragment, View view) {
        this.dispatcher.checkThread();
        Token fragmentState = this.fragmentCache.get(fragment);
        if (fragmentState != null) {
            return fragmentState;
        }
        fragmentState = Token.forFragment(fragment, activity, view, this.config, this.controller);
        this.fragmentCache.put(fragment, fragmentState);
        return fragmentState;
    }

    /**
     * Only the first call for an object uses view and index; later calls return the cached Token
     * whatever is passed.
     */
    final Token getObjectState(Object object, View view, Integer index) {
        this.dispatcher.checkThread();
        Token objectState = this.objectCache.get(object);
        if (objectState != null) {
            return objectState;
        }
        objectState = Token.forObject(object, view, index, this.config, this.controller);
        this.objectCache.put(object, objectState);
        return objectState;
    }

    /**
     * Builds one ComponentList per activity, from a context of the activity's class, on first
     * request; onActivityPaused only reads this cache, so an activity never shown has nothing to
     * remove.
     */
    final List<ClientContext> getActivityTrackers(Activity activity) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        List<ClientContext> contexts = this.activityCache.getList(activity);
        if (contexts != null) {
            return contexts;
        }
        contexts = new ComponentList(this, ContextFactory.create(strings[4], activity.getClass(), null));
        this.activityCache.putList(activity, contexts);
        return contexts;
    }

    /**
     * Fragment contexts carry both the fragment's class and its host activity's class; unlike the
     * activity variant, only the thread is checked.
     */
    private List<ClientContext> getFragmentTrackers(Activity activity, FragmentWrapper fragment) {
        this.dispatcher.checkThread();
        List<ClientContext> contexts = this.fragmentCache.getList(fragment);
        if (contexts != null) {
            return contexts;
        }
        contexts = new ComponentList(this, ContextFactory.create(strings[3], fragment.getFragment().getClass(), activity.getClass()));
        this.fragmentCache.putList(fragment, contexts);
        return contexts;
    }

    /**
     * As with getObjectState, the index shapes the context only on the first call for the object.
     */
    private List<ClientContext> getObjectTrackers(Object object, Integer index) {
        this.dispatcher.checkThread();
        List<ClientContext> contexts = this.objectCache.getList(object);
        if (contexts != null) {
            return contexts;
        }
        contexts = new ComponentList(this, ContextFactory.createIndexed(strings[5], object.getClass(), null, index));
        this.objectCache.putList(object, contexts);
        return contexts;
    }

    /**
     * Unwraps each cached fragment into a new list; in test mode only the first one is returned.
     */
    public List<Object> getFragmentObjects() {
        boolean updateFragments = testMode;
        List<Object> fragments = new ArrayList<>();
        for (FragmentWrapper fragment : this.fragmentCache.keys()) {
            fragments.add(fragment.getFragment());
            if (updateFragments) {
                break;
            }
        }
        return fragments;
    }

    /**
     * A fresh list each call: activity states first, then fragment states, then object states.
     */
    final List<Token> getAllStates() {
        List<Token> stateList = new ArrayList<>();
        stateList.addAll(this.activityCache.values());
        stateList.addAll(this.fragmentCache.values());
        stateList.addAll(this.objectCache.values());
        return stateList;
    }

    final void refresh() {
        this.dispatcher.reset();
        updateEnabled(true);
    }

    final void reload() {
        this.dispatcher.post(new ReloadTask(this));
    }

    private void applyConfig(Activity activity, JSONObject jsonObject) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        // The source name is set before parsing, so it applies even when the targets array is
        // missing or malformed.
        this.configurator.setSourceName(jsonObject.optString(strings[0]));
        try {
            List targets = ListItem.fromJson(jsonObject.getJSONArray(strings[2]));
            // The config version is read now and handed to the callback with the parsed targets,
            // so the callback holds the version current when targets were requested.
            Integer revision = this.config.getVersion();
            this.resourceProvider.applyTargets(
                    targets,
                    new TargetsCallback(
                            this,
                            revision,
                            targets));
        } catch (JSONException e) {
            // A missing or unparsable targets array is logged and no targets are applied; the
            // flush below still runs.
            Logger.infoForcedThrowable(tag, strings[1], e);
        }
        this.configurator.flush();
    }

    private void handleJson(JSONObject jsonObject) {
        this.configurator.apply(jsonObject);
    }

    private void attachListeners(Token state, View decorView) {
        this.dispatcher.checkThread();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer != null) {
            // Each call adds two new LayoutRefreshListener instances, one for layout and one for
            // scroll changes, so calling twice on one decor view adds four.
            observer.addOnGlobalLayoutListener(new LayoutRefreshListener(this));
            observer.addOnScrollChangedListener(new LayoutRefreshListener(this));
        }
        // A null state, given when the activity is not enabled, skips apply, but the configurator
        // is still flushed.
        if (state != null) {
            state.apply(this.config);
        }
        this.configurator.flush();
    }

    final void flushChanges() {
        this.configurator.flush();
    }

    /**
     * The dispatcher's current activity is set before the callback is queued.
     */
    final void onActivityStarted(final Activity activity) {
        this.dispatcher.setActivity(activity);
        this.dispatcher.enqueue(new ActivityCallback(this));
    }

    // The started activity is the current one: its contexts are reported, and its view tree is tracked if enabled
    private void onActivityShown(Activity activity) {
        // Adding the trackers creates them on first show; removal on pause uses the same cached
        // list.
        this.cacheUpdater.addTrackedItems(getActivityTrackers(activity));
        attachListeners(isEnabledFor(activity) ? getActivityState(activity) : null, activity.getWindow().getDecorView());
    }

    final void onActivityPaused(Activity activity) {
        List<ClientContext> trackers = this.activityCache.getList(activity);
        if (trackers != null) {
            this.cacheUpdater.removeTrackedItems(trackers);
        }
    }

    private void onActivityDestroyed(Activity activity) {
        this.dispatcher.releaseActivity(activity);
    }

    /**
     * Enablement is recorded at bind time; a later change to explicit enablement does not update
     * the stored value.
     */
    private void bindObject(Object object, Activity activity) {
        this.observedObjects.put(object, Boolean.valueOf(isEnabledFor(activity)));
    }

    private void unbindObject(Object object) {
        List<ClientContext> trackers = this.objectCache.getList(object);
        if (trackers != null) {
            this.cacheUpdater.addTrackedItems(trackers);
        }
    }

    private void onObjectChanged(Object object, View view, Integer index) {
        this.dispatcher.post(new ObjectChangedTask(this, object, view, index));
    }

    /**
     * An object never asked for trackers has no list, and nothing is removed.
     */
    private void onObjectRemoved(Object object) {
        List<ClientContext> trackers = this.objectCache.getList(object);
        if (trackers != null) {
            this.cacheUpdater.removeTrackedItems(trackers);
        }
    }

    private void onFragmentViewChanged(final FragmentWrapper fragment, final View view) {
        this.dispatcher.enqueue(new PopupActivityCallback(this, fragment, view));
    }

    /**
     * Trackers are removed at once, while the dismiss callback is queued and runs later whether or
     * not trackers existed.
     */
    private void onFragmentRemoved(FragmentWrapper fragment) {
        List<ClientContext> trackers = this.fragmentCache.getList(fragment);
        if (trackers != null) {
            this.cacheUpdater.removeTrackedItems(trackers);
        }
        this.dispatcher.enqueue(new PopupDismissCallback(this, fragment));
    }

    /**
     * With explicitOnly false every activity is enabled; otherwise DeviceUtils decides per
     * activity.
     */
    private boolean isEnabledFor(Activity activity) {
        return !this.explicitOnly || DeviceUtils.isExplicitlyEnabled(activity);
    }

    // The lifecycle source hands on a listener of the objects that the hooks report
    void track(ActivityListener listener) {
        // The list is copy-on-write, so a listener added while track(Object) iterates is not seen
        // by that pass and causes no ConcurrentModificationException.
        this.objectListeners.add(listener);
    }

    // A hook saw a call on the object: it is in use in the current activity
    public void track(Object target) {
        for (ActivityListener each : this.objectListeners) {
            // Each listener receives the object with the dispatcher's current activity, as set by
            // onActivityStarted.
            each.onActivityVisible(target, this.dispatcher.getActivity());
        }
    }

    // A hook got the view of a component (a fragment, a popup), or null when it has none any more
    public void trackView(Object target, View view) {
        this.binder.bind(target, view);
    }

    /**
     * Package-level bridges to the private methods, used by the callbacks, tasks and listeners
     * created in this class; each forwards its arguments unchanged.
     */
    static void callOnActivityShown(ViewTreeTracker tracker, Activity activity) {
        tracker.onActivityShown(activity);
    }

    static boolean callIsEnabledFor(ViewTreeTracker tracker, Activity activity) {
        return tracker.isEnabledFor(activity);
    }

    static void callAttachListeners(ViewTreeTracker tracker, Token state, View view) {
        tracker.attachListeners(state, view);
    }

    static List callGetObjectTrackers(ViewTreeTracker tracker, Object object, Integer index) {
        return tracker.getObjectTrackers(object, index);
    }

    static Token callGetFragmentState(ViewTreeTracker tracker, Activity activity, FragmentWrapper fragment, View view) {
        return tracker.getFragmentState(activity, fragment, view);
    }

    static List callGetFragmentTrackers(ViewTreeTracker tracker, Activity activity, FragmentWrapper fragment) {
        return tracker.getFragmentTrackers(activity, fragment);
    }

    static void callOnActivityDestroyed(ViewTreeTracker tracker, Activity activity) {
        tracker.onActivityDestroyed(activity);
    }

    static void callBindObject(ViewTreeTracker tracker, Object object, Activity activity) {
        tracker.bindObject(object, activity);
    }

    static void callUnbindObject(ViewTreeTracker tracker, Object object) {
        tracker.unbindObject(object);
    }

    static void callOnObjectChanged(ViewTreeTracker tracker, Object object, View view, Integer index) {
        tracker.onObjectChanged(object, view, index);
    }

    static void callOnObjectRemoved(ViewTreeTracker tracker, Object object) {
        tracker.onObjectRemoved(object);
    }

    static void callOnFragmentViewChanged(ViewTreeTracker tracker, FragmentWrapper fragment, View view) {
        tracker.onFragmentViewChanged(fragment, view);
    }

    static void callOnFragmentRemoved(ViewTreeTracker tracker, FragmentWrapper fragment) {
        tracker.onFragmentRemoved(fragment);
    }

    static void callApplyConfig(ViewTreeTracker tracker, Activity activity, JSONObject jsonObject) {
        tracker.applyConfig(activity, jsonObject);
    }

    static void callHandleJson(ViewTreeTracker tracker, JSONObject jsonObject) {
        tracker.handleJson(jsonObject);
    }

    static void callUpdateEnabled(ViewTreeTracker tracker, boolean click) {
        tracker.updateEnabled(click);
    }
}
