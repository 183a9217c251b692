/*
 * Tracks the start times handed out for one channel and computes the earliest time a new call may
 * start without exceeding limit calls per window. Times are appended in the order reserved and
 * expired ones are dropped from the front on each query, so the list stays oldest first when
 * callers record the value they were just given.
 */
package com.elrinix.pco.api.throttler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

public final class Rate {

    private final LinkedList<Long> timestamps = new LinkedList<>();
    private final TimeUnit unit;
    private int limit;
    private int windowLength;

    public Rate(int limit, int windowLength, TimeUnit unit) {
        this.limit = limit;
        this.windowLength = windowLength;
        this.unit = unit;
    }

    private void evictExpired(long now) {
        ListIterator<Long> i = timestamps.listIterator();
        long windowLimit = now - getWindowMillis();
        // Stops at the first timestamp still inside the window, relying on the list being oldest
        // first.
        while (i.hasNext() && i.next() <= windowLimit) {
            i.remove();
        }
    }

    private long getWindowMillis() {
        return unit.toMillis(windowLength);
    }

    public void recordSlot(long timestamp) {
        timestamps.addLast(timestamp);
    }

    public long getNextAllowedTime(long now) {
        evictExpired(now);

        if (timestamps.size() < limit) {
            return now;
        }

        // Rate limit has been reached

        long windowStart = timestamps.getLast() - getWindowMillis();

        int slotCounter;
        long last = windowStart;

        slotCounter = 0;
        Iterator<Long> i = timestamps.descendingIterator();
        while (i.hasNext()) {
            long ts = i.next();
            if (ts < windowStart) {
                break;
            }

            slotCounter++;
            last = ts;
        }

        // Fewer than limit slots fall between windowStart and the newest, so the call can start
        // just after the oldest of them.
        if (slotCounter < limit) {
            return last + 1;
        }

        return last + getWindowMillis() + 1;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setWindow(int windowLength) {
        this.windowLength = windowLength;
    }
}
