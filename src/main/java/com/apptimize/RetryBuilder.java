/*
 * Collects a delay, a maximum age and a jitter in milliseconds through chainable setters. It
 * builds a TimedRecord from itself, which reads the values through the static getters.
 */
package com.apptimize;

public abstract class RetryBuilder<T extends RetryBuilder<T>> extends BaseBuilder<T, TimedRecord> {

    private long delayMillis;
    private long maxAgeMillis;
    private long jitterMillis;

    public RetryBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setKey(final long delayMillis) {
        this.delayMillis = delayMillis;
        return self();
    }

    public T setMaxAgeMillis(final long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
        return self();
    }

    public T setJitterMillis(final long jitterMillis) {
        this.jitterMillis = jitterMillis;
        return self();
    }

    // Takes the entry's two values after its key
    public T setEntry(final EntryRecord entry) {
        // firstValue becomes the maximum age and secondValue the jitter; the delay is left as it
        // was. The result of setJitterMillis is returned so the chain continues with the concrete
        // builder.
        setMaxAgeMillis(entry.firstValue());
        return setJitterMillis(entry.secondValue());
    }

    @Override
    public TimedRecord build() {
        return new TimedRecord(this);
    }

    static long getDelayMillis(RetryBuilder<?> builder) {
        return builder.delayMillis;
    }

    static long getMaxAgeMillis(RetryBuilder<?> builder) {
        return builder.maxAgeMillis;
    }

    static long getJitterMillis(RetryBuilder<?> builder) {
        return builder.jitterMillis;
    }
}
