/*
 * Builder base that collects a set of ids and a list of entry records, then hands itself to
 * IdSetPayload on build; each setter returns self() so calls chain on the concrete subclass.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractQueryBuilder<T extends AbstractQueryBuilder<T>> extends BaseBuilder<T, IdSetPayload> {
    private Set<Long> ids;
    private List<EntryRecord> items;

    public AbstractQueryBuilder(BuilderContext context) {
        super(context);
    }

    /**
     * Keeps the caller's set reference rather than a copy, and ids stays null until this is
     * called.
     */
    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setEntries(List<EntryRecord> items) {
        this.items = items;
        return self();
    }

    public T setEntriesKey(Map<String, Object> params) {
        return self();
    }

    @Override
    public IdSetPayload build() {
        return new IdSetPayload(this);
    }

    // Static accessors for the builder's private state
    static Set getIds(AbstractQueryBuilder builder) {
        return builder.ids;
    }

    static List getItems(AbstractQueryBuilder builder) {
        return builder.items;
    }
}
