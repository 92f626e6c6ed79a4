/*
 * Tests drive a ring buffer through its claim-fill-publish cycle: nextWrite reserves a slot, get
 * exposes its pooled item, write publishes it, and nextRead and read consume it. One test
 * round-trips a single item, and the other checks that a writer stalled on a full one-slot buffer
 * finishes once a read frees the slot.
 */
package com.prilavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtlConcurrentRingBufferTest {
    private static UtlConcurrentRingBuffer<StringBuilder> create(int size) {
        // The factory supplies each pooled item and the array that holds the items.
        return UtlConcurrentRingBuffer.create(size, new UtlConcurrentRingBuffer.ItemFactory<StringBuilder>() {
            public StringBuilder createItem() {
                return new StringBuilder();
            }

            public StringBuilder[] createItemArray(int numItems) {
                return new StringBuilder[numItems];
            }
        });
    }

    @Test
    public void testItemWrittenIsRead() {
        UtlConcurrentRingBuffer<StringBuilder> buffer = create(2);
        // An empty buffer answers -1 instead of a slot.
        assertEquals(-1, buffer.nextRead());
        long slot = buffer.nextWrite();
        buffer.get(slot).append("item");
        buffer.write(slot);

        slot = buffer.nextRead();
        assertEquals("item", buffer.get(slot).toString());
        buffer.read(slot);
        assertEquals(0, buffer.length());
    }

    @Test
    public void testWriterBlockedOnFullBufferGoesOnAfterRead() throws Exception {
        final UtlConcurrentRingBuffer<StringBuilder> buffer = create(1);
        buffer.write(buffer.nextWrite());
        Thread writer = new Thread() {
            public void run() {
                buffer.write(buffer.nextWrite());
            }
        };
        writer.start();
        // Polls up to 500 times at 10 ms each, about five seconds, until the writer records
        // hitting the full buffer.
        for (int i = 0; i < 500 && buffer.numFulls() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, buffer.numFulls());
        assertTrue(writer.isAlive());

        buffer.read(buffer.nextRead());
        writer.join(5000);
        assertFalse(writer.isAlive());
        // Length is 1 because the unblocked writer's item took the slot that was just read.
        assertEquals(1, buffer.length());
    }
}
