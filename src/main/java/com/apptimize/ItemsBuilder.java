/*
 * Holds a list of ClientContext items set by a chainable setter. It builds a RecordListSerializer
 * that reads the list back through items().
 */
package com.apptimize;

import java.util.List;

public abstract class ItemsBuilder<T extends ItemsBuilder<T>> extends BaseBuilder<T, RecordListSerializer> {

    private List<ClientContext> items;

    public ItemsBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setRecords(final List<ClientContext> items) {
        // The list is kept by reference, not copied.
        this.items = items;
        return self();
    }

    List<ClientContext> items() {
        return items;
    }

    @Override
    public RecordListSerializer build() {
        return new RecordListSerializer(this);
    }
}
