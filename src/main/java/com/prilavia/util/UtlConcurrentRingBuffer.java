package com.prilavia.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A fixed size ring buffer whose slots are pre-created by an item factory. Buffer can't be grown. Buffer is empty when
 * head == tail and full when head - tail == size, both of which start at 0.
 * 
 * Writes and reads are done using reservations: a writer obtains a slot with nextWrite() and commits it with write(), a
 * reader obtains a slot with nextRead() and releases it with read(). nextWrite() blocks while the buffer is full, and each
 * such full situation is counted.
 */
public final class UtlConcurrentRingBuffer<T> {
    /**
     * Factory for creating items in the ring buffer to be pre-created
     */
    public interface ItemFactory<T> {
        /**
         * @return The created item.
         */
        public T createItem();

        /**
         * @return An array able to hold the given number of items.
         */
        public T[] createItemArray(int numItems);
    }

    /**
     * Items are created once and reused. A slot position maps to index position % size, and head
     * and tail only ever grow.
     */
    private final T[] buffer;
    private final AtomicLong head;
    private final AtomicLong tail;
    private final AtomicLong numFulls;
    private volatile boolean waiting;

    /**
     * Private constructor.
     * 
     * @param size
     *            The size of the buffer
     * @param factory
     *            The factory of items.
     */
    private UtlConcurrentRingBuffer(int size, ItemFactory<T> factory) {
        this.buffer = factory.createItemArray(size);
        // createItemArray must return an array of at least size elements, because every index up
        // to size - 1 is filled.
        for (int i = 0; i < size; i++) {
            this.buffer[i] = factory.createItem();
        }
        this.head = new AtomicLong(0);
        this.tail = new AtomicLong(0);
        this.numFulls = new AtomicLong(0);
    }

    /**
     * Creates a fixed sized ring buffer with support for pre-creating objects for reuse.
     * 
     * @param size
     *            The fixed size of the buffer
     * @param itemFactory
     *            The item factory for pre-creating objects in the ring buffer
     * @return The created buffer
     */
    public static <T> UtlConcurrentRingBuffer<T> create(int size, ItemFactory<T> itemFactory) {
        // check args
        if (size <= 0) {
            throw new IllegalArgumentException("size must be > 0");
        }
        if (itemFactory == null) {
            throw new IllegalArgumentException("factory cannot be null");
        }

        return new UtlConcurrentRingBuffer<T>(size, itemFactory);
    }

    /**
     * @return True if there is space available to write to the buffer.
     */
    public final boolean hasSpace() {
        return length() < buffer.length;
    }

    /**
     * @return The latest head value
     */
    public final long head() {
        return head.get();
    }

    /**
     * @return The latest tail value
     */
    public final long tail() {
        return tail.get();
    }

    /**
     * @return The size of the buffer
     */
    public final int size() {
        return buffer.length;
    }

    /**
     * @return The length of the buffer
     */
    public final int length() {
        // Lies between 0 (empty) and size (full).
        return (int) (head.get() - tail.get());
    }

    /**
     * @param slot
     *            The slot to retrieve
     * @return The item at the slot
     */
    public final T get(long slot) {
        // Only the current head or tail position can be looked up.
        if (head.get() != slot && tail.get() != slot) {
            throw new IllegalArgumentException("slot must be value returned by nextWrite() or nextRead()");
        } else {
            // With size 4, slot 6 maps to index 2.
            return buffer[(int) (slot % buffer.length)];
        }
    }

    /**
     * @return The next slot to write at (waits if no such slot is available)
     */
    public final long nextWrite() {
        // numFulls counts once for each pass of this loop. The inner loop re-checks space under
        // the monitor before it waits.
        while (!hasSpace()) {
            // track number of buffer full situations
            numFulls.incrementAndGet();

            // The flag lets read() skip taking the monitor when no writer is blocked.
            waiting = true;
            try {
                synchronized (this) {
                    while (!hasSpace()) {
                        try {
                            // Interrupts are swallowed and the wait resumes.
                            wait();
                        } catch (InterruptedException e) {}
                    }
                }
            } finally {
                waiting = false;
            }
        }
        // The head is not advanced here. It moves only in write(), so the slot stays unpublished
        // while it is filled.
        return head.get();
    }

    /**
     * Performs the write at the specified slot. This must only be called if the caller called nextWrite() and got the slot.
     * 
     * @param slot
     *            The slot to write at (must be the value returned by 'nextWrite()')
     */
    public final void write(long slot) {
        if (head.get() != slot) {
            throw new IllegalArgumentException("slow must be value returned by next()");
        } else {
            // Advancing head makes the slot visible to readers, so the item must be filled before
            // this call.
            head.incrementAndGet();
        }
    }

    /**
     * @return The next slot to read at, or -1 if the buffer is empty.
     */
    public final long nextRead() {
        if (length() == 0) {
            // -1 can never be a real slot because head and tail start at 0 and only increase.
            return -1;
        }
        return tail.get();
    }

    /**
     * Performs the read at the specified slot. This must only be called if the caller called nextRead() and the value returned wasn't
     * -1.
     * 
     * @param slot
     *            The slot to read at (must be the value returned by 'nextRead()')
     */
    public final void read(long slot) {
        if (tail.get() != slot) {
            throw new IllegalArgumentException("slot must be value returned by nextRead()");
        } else {
            // Advancing tail hands the slot back to writers, so the reader must be finished with
            // the item first.
            tail.incrementAndGet();
            if (waiting) {
                synchronized (this) {
                    // Wakes one waiting writer, which then re-checks hasSpace().
                    notify();
                }
            }
        }
    }

    /**
     * @return The number of times we got blocked while trying to get a slot in nextWrite().
     */
    public final long numFulls() {
        return numFulls.get();
    }
}
