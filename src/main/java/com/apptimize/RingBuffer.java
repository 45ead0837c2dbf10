package com.apptimize;

import java.util.ArrayList;

public class RingBuffer<T> {

    private Object [] buffer;
    private int writeIndex;
    private boolean full;

    public RingBuffer(final int size) {
        full = false;
        writeIndex = 0;
        buffer = new Object[size];
    }

    public synchronized void add(final T item) {
        buffer[writeIndex] = item;
        writeIndex += 1;

        if (writeIndex == buffer.length) {
            full = true;
            writeIndex = 0;
        }
    }

    /**
     * If the buffer is full, read from the writeIndex to the end
     * plus the beginning to the writeIndex - 1, else from 0 to
     * writeIndex - 1
     *
     */
    public synchronized ArrayList<T> snapshot() {
        final ArrayList<T> result = new ArrayList<T>();

        if (!full || writeIndex == 0) {
            final int bufferReadEnd =  (full) ? buffer.length : writeIndex;
            for (int i = 0; i != bufferReadEnd; ++i) {
                @SuppressWarnings("unchecked") final T item = (T) buffer[i];
                result.add(item);
            }
            return result;
        }

        for (int i = writeIndex; i != writeIndex - 1; ++i) {
            // Wrap to the start; stop if that is already the last element.
            if (i == buffer.length) {
                i = 0;

                if (i == writeIndex - 1) {
                    break;
                }
            }

            @SuppressWarnings("unchecked") final T item = (T) buffer[i];
            result.add(item);
        }

        @SuppressWarnings("unchecked") final T item = (T) buffer[writeIndex - 1];
        result.add(item);

        return result;
    }

    private synchronized void reset() {
        writeIndex = 0;
        full = false;
    }

    /**
     * Snapshot, then reset.
     */
    public synchronized ArrayList<T> drain() {
        final ArrayList<T> result = this.snapshot();
        this.reset();
        return result;
    }
}
