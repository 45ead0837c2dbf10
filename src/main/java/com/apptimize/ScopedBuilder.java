package com.apptimize;

import java.util.Map;

public abstract class ScopedBuilder<T extends ScopedBuilder<T>> extends BaseBuilder<T, ValuesPayload> {

    private String scope;
    private Map<String, Object> attributes;

    public ScopedBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setScope(final String scope) {
        this.scope = scope;
        return self();
    }

    public T setAttributes(final Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    @Override
    public ValuesPayload build() {
        return new ValuesPayload(this);
    }
}
