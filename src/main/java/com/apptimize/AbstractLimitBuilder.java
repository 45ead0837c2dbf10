/*
 * Builder base that stores one integer limit and builds a LimitedPayload from itself. Subclasses
 * supply self() so that setLimit chains return the concrete builder type.
 */
package com.apptimize;

public abstract class AbstractLimitBuilder<T extends AbstractLimitBuilder<T>> extends BaseBuilder<T, LimitedPayload> {
    private int limit;

    public AbstractLimitBuilder(BuilderContext context) {
        super(context);
    }

    public T setLimit(int limit) {
        this.limit = limit;
        return self();
    }

    @Override
    public LimitedPayload build() {
        return new LimitedPayload(this);
    }

    // Static accessor for the builder's private state
    static int getLimit(AbstractLimitBuilder builder) {
        return builder.limit;
    }
}
