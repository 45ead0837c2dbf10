package com.apptimize;

/**
 * A handler that keeps the value it maps from the last node of its type that the walk reached.
 */
abstract class ValueExtractor<T, R> implements NodeHandler<T, R> {
    private final Class<T> type;
    private R result;

    ValueExtractor(Class<T> type, R initial) {
        this.type = type;
        this.result = initial;
    }

    protected abstract R map(T value);

    public R getResult() {
        return result;
    }

    @Override
    public void handle(Node node) {
        // A later match replaces an earlier result. With no match, the initial value stays.
        if (type.isInstance(node)) {
            result = map(type.cast(node));
        }
    }
}
