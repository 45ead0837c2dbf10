package com.apptimize;

import java.util.List;

/**
 * An immutable list walked from its head: the preprocessors that a configuration passes in turn.
 */
final class PreprocessorList<T> {
    private final T head;
    private final PreprocessorList<T> tail;

    private PreprocessorList(T head, PreprocessorList<T> tail) {
        this.head = head;
        this.tail = tail;
    }

    // The list of the items, or null when there are none
    static <T> PreprocessorList<T> of(List<T> items) {
        PreprocessorList<T> list = null;
        // Built from back to front so that the head is items.get(0): [a, b] gives a, then b, then
        // null.
        for (int i = items.size() - 1; i >= 0; i--) {
            list = new PreprocessorList<T>(items.get(i), list);
        }
        return list;
    }

    T head() {
        return head;
    }

    PreprocessorList<T> tail() {
        return tail;
    }
}
