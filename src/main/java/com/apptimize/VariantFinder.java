/*
 * Walks a configuration and puts the variant whose id matches into the shared reference; visit
 * returns true for every variant, and when ids repeat the last one visited is kept.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantFinder extends AcceptAllFilter {
    final V4Config experiment;
    final long variantId;
    final AtomicReference<Variant> found;

    VariantFinder(V4Config experiment, long variantId, AtomicReference<Variant> found) {
        this.experiment = experiment;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean visit(Variant variant) {
        if (variant.getVariantId() == variantId) {
            found.set(variant);
        }
        return true;
    }
}
