package com.apptimize;

import java.util.List;
import java.util.Objects;

/**
 * Walks the configuration with its handlers (a ChainedVisitor) for this user, and buckets the user into one variant
 * of each experiment by the app's key and the user's session, the same on every walk.
 */
class AppVisitor extends ChainedVisitor {
    private final String appKey;
    private final String sessionId;

    AppVisitor(String appKey, String sessionId, Visitor visitor) {
        super(visitor);
        this.appKey = appKey;
        this.sessionId = sessionId;
    }

    // The variant that this user falls into, of an experiment's variants
    Node choose(List<Node> variants) {
        OrderedBucket ids = new OrderedBucket(this);
        for (Node variant : variants) {
            // Every node is cast to Variant, so a node of any other kind throws
            // ClassCastException.
            ids.add(((Variant) variant).getVariantId());
        }
        // With no variants there is nothing to choose from, and the caller gets null.
        if (ids.isEmpty()) {
            return null;
        }
        // The index mixes the app key, the session and the first id. The same key, session and
        // variants in the same order always give the same variant, and adding or removing a
        // variant can move users. floorMod keeps a negative hash in range: a hash of -7 over 3 ids
        // gives index 2.
        Object chosen = ids.toArray()[Math.floorMod(Objects.hash(appKey, sessionId, ids.first()), ids.size())];
        for (Node variant : variants) {
            if (chosen.equals(((Variant) variant).getVariantId())) {
                return variant;
            }
        }
        return null;
    }
}
