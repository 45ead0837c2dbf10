package com.apptimize;

public abstract class TimedBuilder2<T extends TimedBuilder2<T>> extends BaseBuilder<T, PairRecord> {

    private long timeoutMillis;
    private long intervalMillis;

    public TimedBuilder2(BuilderContext builderContext) {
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

    static long _access$1800(TimedBuilder2<?> builder) {
        return builder.timeoutMillis;
    }

    static long _access$1900(TimedBuilder2<?> builder) {
        return builder.intervalMillis;
    }
}
