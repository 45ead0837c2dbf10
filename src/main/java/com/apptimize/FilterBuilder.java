/*
 * Gathers a limit, a set of ids and a list of entries through chainable setters. It then builds a
 * CountedIdsPayload from itself, which reads them back through the package-level accessors.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class FilterBuilder<T extends FilterBuilder<T>> extends BaseBuilder<T, CountedIdsPayload> {

    private int limit;
    private Set<Long> ids;
    private List<EntryRecord> entries;

    public FilterBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    /**
     * The value stored here is what testCount returns; it stays 0 if never set.
     */
    public T setTotal(final int limit) {
        this.limit = limit;
        return self();
    }

    public T setIds(final Set<Long> ids) {
        // The set is kept by reference, not copied, and the list in setEntries is handled the same
        // way.
        this.ids = ids;
        return self();
    }

    public T setEntries(final List<EntryRecord> entries) {
        this.entries = entries;
        return self();
    }

    int testCount() {
        return limit;
    }

    Set<Long> testIds() {
        return ids;
    }

    List<EntryRecord> entries() {
        return entries;
    }

    @Override
    public CountedIdsPayload build() {
        return new CountedIdsPayload(this);
    }
}
