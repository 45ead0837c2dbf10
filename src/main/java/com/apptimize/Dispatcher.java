package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The configuration of the view tree, and the result that a node of the tree resolves from it. Its branches are
 * keyed by a prototype context: a node takes the entries, rules and branches of each branch whose prototype
 * matches the node's context, so its children resolve against what lies below.
 */
class Dispatcher {
    /**
     * Shared by all configurations; the first version is 1, so a created configuration never has a
     * null version.
     */
    private static final AtomicInteger versions = new AtomicInteger();

    private final Integer version;
    private final List<LogEntry> entries = new ArrayList<LogEntry>();
    private final List<RuleEntry> rules = new ArrayList<RuleEntry>();
    final Map<ClientContext, Dispatcher> branches = new LinkedHashMap<ClientContext, Dispatcher>();
    // The revision of the entries stored here
    private int revision;

    /**
     * A null version marks a result that holds nothing.
     */
    private Dispatcher(Integer version) {
        this.version = version;
    }

    /**
     * @return a new configuration, with a version of its own.
     */
    static Dispatcher create() {
        return new Dispatcher(versions.incrementAndGet());
    }

    /**
     * @return the result of a node that has none.
     */
    static Dispatcher empty() {
        return new Dispatcher(null);
    }

    boolean isPresent() {
        return version != null;
    }

    Integer getVersion() {
        return version;
    }

    List<LogEntry> getEntries() {
        return entries;
    }

    List<RuleEntry> getRules() {
        return rules;
    }

    /**
     * Stores the entries under the path of contexts, from its context at index on, each context the prototype of a
     * branch: as in SyncBatch, a newer revision replaces the entries stored at the path's end, another one adds to them.
     */
    void traverse(List<ClientContext> path, List<LogEntry> entries, int index, int revision) {
        // At the path's end with stored revision 2: revision 3 clears and keeps only the new
        // entries, while 2 or 1 adds to them. The stored revision becomes the given one even when
        // it is lower.
        if (index == path.size()) {
            if (this.revision < revision) {
                this.entries.clear();
            }
            this.entries.addAll(entries);
            this.revision = revision;
            return;
        }
        Dispatcher branch = branches.get(path.get(index));
        if (branch == null) {
            // A new branch takes this configuration's version and revision 0, so the first
            // revision above 0 stored in it clears nothing.
            branch = new Dispatcher(version);
            branches.put(path.get(index), branch);
        }
        branch.traverse(path, entries, index + 1, revision);
    }

    /**
     * Drops the entries that the branches hold from another revision.
     * @return whether a branch holds entries of this revision.
     */
    boolean removeItems(int revision) {
        // An emptied branch stays in the map; it is stamped with the revision when a branch below
        // holds current entries. This node's own entries are not touched.
        boolean found = false;
        for (Dispatcher branch : branches.values()) {
            boolean current = revision == branch.revision;
            if (!current) {
                branch.entries.clear();
            }
            if (branch.removeItems(revision) || current) {
                branch.revision = revision;
                found = true;
            }
        }
        return found;
    }

    /**
     * @param values the values of the node's view that a prototype may name beside its context.
     * @return the result of the node with this context.
     */
    Dispatcher resolve(ClientContext context, ValueLookup values) {
        // The result has revision 0. Matching branches add in the map's insertion order, and where
        // two share a sub-branch's prototype, putAll keeps the later one.
        Dispatcher result = new Dispatcher(version);
        for (Map.Entry<ClientContext, Dispatcher> branch : branches.entrySet()) {
            // A negative match value means no match; 0 and above match.
            if (branch.getKey().match(context, values) >= 0) {
                Dispatcher matched = branch.getValue();
                // The lists are copied, but the branch objects put below are shared with this
                // configuration, not copied.
                result.entries.addAll(matched.entries);
                result.rules.addAll(matched.rules);
                result.branches.putAll(matched.branches);
            }
        }
        return result;
    }
}
