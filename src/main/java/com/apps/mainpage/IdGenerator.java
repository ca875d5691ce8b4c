/*
 * Hands out increasing ints from 101 and wraps back to 1 after 0xFFFFFF, using a compare-and-set
 * retry loop so concurrent callers in one cycle get distinct values.
 */
package com.apps.mainpage;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(101);

    public static int nextId() {
        int current;
        int next;
        do {
            current = counter.get();
            next = current + 1;
            if (next > 0xFFFFFF) {
                next = 1;
            }
        } while (!counter.compareAndSet(current, next));
        return current;
    }
}
