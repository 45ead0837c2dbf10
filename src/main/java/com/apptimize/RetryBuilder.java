package com.apptimize;

public abstract class RetryBuilder<T extends RetryBuilder<T>> extends BaseBuilder<T, TimedRecord> {

    private long delayMillis;
    private long maxAgeMillis;
    private long jitterMillis;

    public RetryBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public T setDelayMillis(final long delayMillis) {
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

    @Override
    public TimedRecord build() {
        return new TimedRecord(this);
    }
}
