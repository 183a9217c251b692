package com.elrinix.pco.bus;

import java.util.HashSet;
import java.util.Set;

import wg.b_2;

/**
 * Holds subscribers and hands them to the shared bus only between resume() and pause().
 */
public class ScopedBus {
    private final b_2 bus;
    private final Set<Object> subscribers;
    /**
     * Starts false, so subscribers added before the first resume() are handed over only by that
     * resume().
     */
    private boolean registered;

    public ScopedBus() {
        bus = BusProvider.getBus();
        subscribers = new HashSet<Object>();
    }

    public void pause() {
        // The subscriber set is kept, so the next resume() hands the same subscribers over again.
        registered = false;
        for (Object subscriber : subscribers) {
            bus.l(subscriber);
        }
    }

    public void unsubscribe(Object subscriber) {
        bus.i(subscriber);
    }

    public void subscribe(Object subscriber) {
        subscribers.add(subscriber);
        if (registered) {
            bus.j(subscriber);
        }
    }

    public void resume() {
        registered = true;
        for (Object subscriber : subscribers) {
            bus.j(subscriber);
        }
    }
}
