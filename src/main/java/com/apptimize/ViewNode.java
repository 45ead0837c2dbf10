package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Node in the tree of views. ViewNodes are informed when their bindings
 * change, and forward those changes to the listener registry when necessary.
 * <p>
 * Implements ExperimentNode, an interface used by ViewTracker.
 */
public class ViewNode implements ExperimentNode {

    /**
     * The view we are tracking. ViewNode holds a WeakReference to it
     * in order to avoid memory leaks.
     */
    private final WeakReference<View> viewRef;
    /**
     * The state of this node.
     */
    private NodeState state;
    /**
     * When true, setState no longer changes the state and position of this node.
     */
    private boolean frozen = false;
    /**
     * Position of view relative to its parent, used in descriptions.
     */
    Integer position;
    /**
     * Factory that supplies the registries and creates the child nodes.
     */
    private final ViewNodeFactory factory;
    final ViewBindingRegistry propertyReader;
    private final MainThreadQueue dispatcher;
    private final TrackingHelper listenerRegistry;

    /**
     * Version reported by the last applied result.
     */
    private Integer lastVersion = null;
    /**
     * Rule entries of the current result, used by notifyActive and notifyInactive.
     */
    private List<RuleEntry> rules = new ArrayList<RuleEntry>();

    /**
     * Result of the rule scan.
     */
    Dispatcher currentResult;

    /**
     * Overridden values per binding. They take precedence over the
     * values the view reports.
     */
    Map<ViewBinding<?, ?, ?>, Object> overrides;

    /**
     * List of direct children of this ViewNode.
     */
    private List<ExperimentNode> children;

    /**
     * Set to true while applying overrides, so that changes caused by
     * writing the overrides are ignored by hookMethod.
     */
    boolean updating = false;

    /**
     * Bindings that are currently being handled by hookMethod.
     */
    private Set<ViewBinding<?, ?, ?>> pendingKeys = new HashSet<ViewBinding<?, ?, ?>>();

    /**
     * Initialize a ViewNode for a view.
     *
     * @param state    State of the node.
     * @param position Relative position of view to its parent.
     * @param factory  Factory that built this node.
     */
    public ViewNode(View view, NodeState state, Integer position, ViewNodeFactory factory) {
        this.viewRef = new WeakReference<View>(view);
        this.state = state;
        this.position = position;
        this.overrides = new HashMap<ViewBinding<?, ?, ?>, Object>();
        this.factory = factory;
        this.propertyReader = factory.getRegistry();
        this.dispatcher = factory.getQueue();
        this.listenerRegistry = factory.getHelper();
        this.children = new ArrayList<ExperimentNode>();
        this.currentResult = Dispatcher.empty();
    }

    /**
     * Load properties from the view and build the child nodes.
     */
    @Override
    public void start() {
        refresh();

        // Add the child nodes below this ViewNode.
        this.children = collectChildren();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setState(NodeState state, Integer position) {
        if (!frozen) {
            this.state = state;
            this.position = position;
        }
        refresh();
    }

    /**
     * Prevent future setState calls from having an effect.
     */
    @Override
    public void freeze() {
        frozen = true;
    }

    /**
     * Resolve a new result for the view from its descriptor and the
     * overrides of this node. Returns an empty result when the view is gone.
     */
    private Dispatcher buildResult() {
        // Determine context from ancestry
        View view = viewRef.get();
        if (view == null) {
            return Dispatcher.empty();
        }

        ClientContext context = createDescriptor(view);
        return this.state.getResolver().resolve(context,
                new OverrideContext(this.propertyReader, view, this.overrides));
    }

    /**
     * Rebuild and apply the result of this node.
     */
    @Override
    public void refresh() {
        this.applyResult(buildResult());
    }

    /**
     * Save the new result loaded in buildResult().
     */
    private void applyResult(Dispatcher newResult) {
        boolean significantChange = !this.currentResult.isPresent() || !newResult.isPresent()
                || !Objects.equals(lastVersion, newResult.getVersion());
        if (!significantChange) {
            return;
        }
        Logger.log(STRINGS[10] + this.position + STRINGS[9] + this.currentResult.getEntries().size(), this.viewRef.get());
        this.currentResult = newResult;

        for (ExperimentNode child : this.children) {
            child.refresh();
        }

        for (LogEntry entry : this.currentResult.getEntries()) {
            Logger.log(STRINGS[8], entry);
            this.listenerRegistry.accept(entry.getPayload());
        }

        this.rules = this.currentResult.getRules();
        scheduleApply();

        lastVersion = newResult.getVersion();
    }

    /**
     * Represent the tree of nodes that rooted at this node.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        return this.buildJson();
    }

    /**
     * Create nodes for the direct children of this view that the factory
     * accepts. The nodes are returned in the list.
     */
    protected List<ExperimentNode> collectChildren() {
        List<ExperimentNode> childNodes = new ArrayList<ExperimentNode>();
        View view = viewRef.get();
        if (view == null) {
            return childNodes;
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int n = group.getChildCount();
            for (int i = 0; i < n; i++) {
                if (!factory.isSupportedView(group.getChildAt(i))) {
                    continue;
                }
                childNodes.add(factory.attachTracker(group.getChildAt(i), this, i));
            }
        }
        return childNodes;
    }

    /**
     * Refresh the list of children, then update the subtrees of the
     * previous children, skipping nodes that are still descendants.
     */
    @Override
    public void rescan() {
        List<ExperimentNode> oldChildren = this.children;

        // Re-scan for attached views
        this.children = collectChildren();

        // Collect all nodes from children of this node, so they can ignore
        // propagate calls from their parents
        Set<ExperimentNode> childNodes = new HashSet<ExperimentNode>();
        collect(childNodes);

        // Update each previous subtree below us
        for (ExperimentNode subtree : oldChildren) {
            subtree.propagate(false, childNodes);
        }
    }

    /**
     * Populate the given set with this node's descendants.
     */
    @Override
    public void collect(Set<ExperimentNode> nodes) {
        for (ExperimentNode subtree : children) {
            nodes.add(subtree);
            subtree.collect(nodes);
        }
    }

    /**
     * Construct the JSON object for this node.
     */
    private JSONObject buildJson() throws JSONException {
        this.dispatcher.flush();

        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        // Create the description for this view
        JSONObject json = describeView(view);

        // Create the list of property bindings
        JSONArray bindings = this.propertyReader.collectViewData(view);
        applyOverrides(view, bindings);

        if (bindings.length() == 0) {
            Logger.verboseForced(LOG_TAG, STRINGS[5] + view.getClass().getName());
        }

        // Obtain the descendant trees for this node's children
        JSONArray childTrees = new JSONArray();
        for (ExperimentNode child : this.children) {
            childTrees.put(child.toJson());
        }
        json.put(STRINGS[4], childTrees);
        json.put(STRINGS[3], bindings);
        return json;
    }

    /**
     * Replace the current values from view with overrides.
     */
    private void applyOverrides(View view, JSONArray bindings) throws JSONException {
        for (int i = 0; i < bindings.length(); i++) {
            JSONObject entry = bindings.getJSONObject(i);
            String name = entry.getString(STRINGS[14]);
            ViewBinding<?, ?, ?> binding = propertyReader.find(view, name);

            Object actualValue;
            if (overrides.containsKey(binding)) {
                actualValue = overrides.get(binding);
            } else {
                actualValue = entry.get(STRINGS[12]);
            }

            entry.put(STRINGS[13], actualValue);
        }
    }

    @Override
    public Dispatcher getContext() {
        return this.currentResult;
    }

    /**
     * The children of this node resolve their results against this node's result.
     */
    @Override
    public Dispatcher getResolver() {
        return this.currentResult;
    }

    @Override
    public List<ClientContext> getContexts() {
        return getItems();
    }

    /**
     * Returns the hierarchy of contexts that were used to resolve this context.
     */
    @Override
    public List<ClientContext> getItems() {
        // Build ancestry for the view tree
        View view = viewRef.get();

        if (view == null) {
            return new ArrayList<ClientContext>();
        }

        List<ClientContext> ancestry = state.getContexts();
        ancestry.add(createDescriptor(view));
        return ancestry;
    }

    protected ClientContext createDescriptor(View v) {
        return ContextFactory.createIndexed(STRINGS[7], v.getClass(), null, position);
    }

    /**
     * Construct the JSON description output for the view.
     */
    private JSONObject describeView(View v) throws JSONException {
        Point windowOffset = ViewGeometry.getOffset(v);

        JSONObject json = new JSONObject();
        json.put(STRINGS[22], v.getLeft() + windowOffset.x);
        json.put(STRINGS[17], v.getClass().getName());
        json.put(STRINGS[19], ClientContext.merge(getItems()));
        json.put(STRINGS[15], describeActions(v));
        json.put(STRINGS[24], describeProperties(v));
        json.put(STRINGS[21], v.getWidth());
        json.put(STRINGS[20], v.getTop() + windowOffset.y);
        json.put(STRINGS[16], v.getHeight());
        json.put(STRINGS[23], ViewGeometry.getVisibleRect(v));
        if (v instanceof ViewGroup) {
            json.put(STRINGS[18], ViewGeometry.describeChildren((ViewGroup) v));
        }
        return json;
    }

    /**
     * Returns a JSONObject with properties of the view.
     */
    private JSONObject describeProperties(View v) {
        return new ViewJson(this, v);
    }

    /**
     * Returns the actions possible on this view.
     */
    protected JSONArray describeActions(View v) {
        JSONArray actions = new JSONArray();
        if (v.isClickable()) {
            actions.put(STRINGS[25]);
        }
        return actions;
    }

    /**
     * Reapply the overrides of this node and everything under it,
     * skipping nodes in the given set of active descendants.
     */
    @Override
    public void propagate(boolean force, Set<ExperimentNode> activeDescendants) {
        // A frozen node is only updated when forced.
        if (this.frozen && !force) {
            return;
        }
        // Update the view, if it is not an active descendant.
        if (!activeDescendants.contains(this)) {
            this.applyAll();
        }
        for (ExperimentNode subtree : children) {
            subtree.propagate(false, activeDescendants);
        }
    }

    /**
     * Reapply all overrides on the view.
     */
    void applyAll() {
        this.applyChanges(Collections.<ViewBinding>emptySet());
    }

    /**
     * Reapply all overrides on the view, but keys
     * in the commit list aren't reapplied.
     */
    private void applyChanges(Collection<ViewBinding> commit) {
        dispatcher.checkThread();
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // Mark the node as updating, so that hookMethod ignores the
        // changes caused by writing the overrides.
        boolean wasUpdating = this.updating;
        this.updating = true;
        try {
            if (overrides.isEmpty()) {
                return;
            }

            for (Map.Entry<ViewBinding<?, ?, ?>, Object> entry : overrides.entrySet()) {
                ViewBinding binding = entry.getKey();

                if (!commit.contains(binding)) {
                    boolean different = true;
                    try {
                        different = !JsonUtils.jsonEquals(binding.read(view), entry.getValue());
                    } catch (BaseLabel e) {
                        Logger.warningThrowable(LOG_TAG, STRINGS[0] + binding.getName(), e);
                    } catch (JSONException e) {
                        Logger.warningThrowable(LOG_TAG, STRINGS[1] + binding.getName(), e);
                    }
                    if (different) {
                        binding.write(view, entry.getValue());
                    }
                }
            }
        } finally {
            this.updating = wasUpdating;
        }
    }

    /**
     * Apply an override for a single method binding.
     */
    private void applyOverride(final ViewBinding binding) {
        if (!DeviceUtils.isMainThread()) {
            throw new IllegalStateException(STRINGS[2]);
        }
        if (!overrides.containsKey(binding)) {
            return;
        }
        final View v = viewRef.get();
        if (v == null) {
            return;
        }
        // Commit the override to the view through the dispatcher.
        dispatcher.post(new OverrideRunnable(this, binding, v));
    }

    /**
     * Schedule the current state to be applied to the view.
     */
    private void scheduleApply() {
        final View view = viewRef.get();
        if (view != null) {
            dispatcher.runOnView(view, new StateRunnable(this, view));
        }
    }

    /**
     * Handle a write to a bound property of the view, unless it comes
     * from applying overrides or is already being handled.
     */
    @Override
    public void hookMethod(ViewBinding binding, Method writeMethod) {
        if (updating || pendingKeys.contains(binding)) {
            return;
        }

        try {
            pendingKeys.add(binding);

            if (BuildFlags.hooksEnabled) {
                propertyReader.attachMethod(binding, writeMethod);
            }

            applyOverride(binding);
            refresh();
        } finally {
            pendingKeys.remove(binding);
        }
    }

    /**
     * Return the weak reference to the view bound to this node.
     */
    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    /**
     * Forward the values of the matching rule entries when the rules
     * of this node are turned on.
     */
    @Override
    public void notifyActive() {
        for (RuleEntry rule : rules) {
            if (rule.getType().equals(STRINGS[6])) {
                this.listenerRegistry.accept(rule.getValue());
            }
        }
    }

    /**
     * Forward the values of the matching rule entries when the rules
     * of this node are turned off.
     */
    @Override
    public void notifyInactive() {
        for (RuleEntry rule : rules) {
            if (rule.getType().equals(STRINGS[11])) {
                this.listenerRegistry.accept(rule.getValue());
            }
        }
    }

    static final String LOG_TAG = ViewNode.class.getSimpleName();

    static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("")
    };

    /**
     * Decode a string constant stored in encoded form.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
