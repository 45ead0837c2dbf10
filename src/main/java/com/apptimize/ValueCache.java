package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Per tracked component (an activity, a fragment, an object): the root of its view tree and the contexts reported
 * for it. With weak keys, a component that the app dropped goes with its entries.
 */
class ValueCache<K> {
    private final Map<K, Token> states;
    private final Map<K, List<ClientContext>> lists;

    /**
     * The choice applies to both maps, so a weak component loses its token and its contexts
     * together.
     */
    ValueCache(boolean weak) {
        this.states = weak ? new WeakHashMap<K, Token>() : new HashMap<K, Token>();
        this.lists = weak ? new WeakHashMap<K, List<ClientContext>>() : new HashMap<K, List<ClientContext>>();
    }

    synchronized Token get(K key) {
        return states.get(key);
    }

    synchronized void put(K key, Token state) {
        states.put(key, state);
    }

    synchronized List<ClientContext> getList(K key) {
        return lists.get(key);
    }

    synchronized void putList(K key, List<ClientContext> contexts) {
        lists.put(key, contexts);
    }

    /**
     * Returns copies, so callers can iterate without holding this lock.
     */
    synchronized Collection<Token> values() {
        return new ArrayList<Token>(states.values());
    }

    /**
     * The union of both maps: keys of states first, then keys found only in lists, each once.
     */
    synchronized Collection<K> keys() {
        Set<K> keys = new LinkedHashSet<K>(states.keySet());
        keys.addAll(lists.keySet());
        return keys;
    }

    /**
     * Clears both maps, whichever of them holds the key.
     */
    synchronized void remove(K key) {
        states.remove(key);
        lists.remove(key);
    }
}
