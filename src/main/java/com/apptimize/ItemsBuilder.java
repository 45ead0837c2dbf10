package com.apptimize;

import java.util.List;

public abstract class ItemsBuilder<T extends ItemsBuilder<T>> extends BaseBuilder<T, RecordListSerializer> {

    private List<ClientContext> items;

    public ItemsBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setItems(final List<ClientContext> items) {
        this.items = items;
        return self();
    }

    @Override
    public RecordListSerializer build() {
        return new RecordListSerializer(this);
    }
}
