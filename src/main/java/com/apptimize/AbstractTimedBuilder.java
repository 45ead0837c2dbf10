/*
 * Collects a timeout and an interval in milliseconds through chainable setters, then hands itself
 * to a PairRecord on build. The record reads the two values back through the static package-level
 * getters.
 */
package com.apptimize;

public abstract class AbstractTimedBuilder<T extends AbstractTimedBuilder<T>> extends BaseBuilder<T, PairRecord> {

    private long timeoutMillis;
    private long intervalMillis;

    public AbstractTimedBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setTimeoutMillis(final long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return self();
    }

    public T setIntervalMillis(final long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return self();
    }

    @Override
    public PairRecord build() {
        return new PairRecord(this);
    }

    static long getTimeoutMillis(AbstractTimedBuilder<?> builder) {
        return builder.timeoutMillis;
    }

    static long getIntervalMillis(AbstractTimedBuilder<?> builder) {
        return builder.intervalMillis;
    }
}
