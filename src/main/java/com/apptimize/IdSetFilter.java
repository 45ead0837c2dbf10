/*
 * Maps a Variant to whether its variant id is in a fixed id set, passing false as the
 * ValueExtractor default; getValue unboxes the extractor's result.
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends ValueExtractor<Variant, Boolean> {
    private final Set<Long> ids;

    public IdSetFilter(Set<Long> ids) {
        super(Variant.class, false);
        this.ids = ids;
    }

    public boolean getValue() {
        return getResult().booleanValue();
    }

    public boolean hasIds() {
        return !ids.isEmpty();
    }

    @Override
    protected Boolean map(Variant value) {
        return ids.contains(value.getVariantId());
    }
}
