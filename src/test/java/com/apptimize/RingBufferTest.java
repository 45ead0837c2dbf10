/*
 * Checks that a RingBuffer of capacity 3 keeps its newest items, oldest first, and that drain
 * hands them back and empties it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class RingBufferTest {

    @Test
    public void keepsTheLastItemsOldestFirst() {
        RingBuffer<Integer> buffer = new RingBuffer<Integer>(3);
        buffer.add(1);
        buffer.add(2);
        assertEquals(Arrays.asList(1, 2), buffer.snapshot());

        for (int i = 3; i <= 7; i++) {
            buffer.add(i);
        }
        // Seven adds into three slots leave only the last three, 5 to 7.
        assertEquals(Arrays.asList(5, 6, 7), buffer.snapshot());
        assertEquals(Arrays.asList(5, 6, 7), buffer.drain());
        assertEquals(Arrays.asList(), buffer.snapshot());
    }
}
