/*
 * Wraps the shared bus for one owner: subscribers are kept in a set and are on the bus only
 * between resume() and pause(). Calling subscribe or unsubscribe while paused changes only the
 * set, and the next resume() registers everything that is in the set.
 */
package com.elrinix.pco.bus;

import java.util.HashSet;
import java.util.Set;

import com.squareup.otto.Bus;

public class ScopedBus {
    private final Bus bus;
    private final Set<Object> subscribers;
    /**
     * True between resume() and pause(); it decides whether subscribe and unsubscribe also touch
     * the bus.
     */
    private boolean registered;

    public ScopedBus() {
        bus = BusProvider.getBus();
        subscribers = new HashSet<Object>();
    }

    /**
     * Unregisters every subscriber but keeps the set, so a later resume() can register them again.
     */
    public void pause() {
        registered = false;
        for (Object subscriber : subscribers) {
            bus.unregister(subscriber);
        }
    }

    public void unsubscribe(Object subscriber) {
        // Drops the subscriber; it is on the bus only while resumed.
        if (subscribers.remove(subscriber) && registered) {
            bus.unregister(subscriber);
        }
    }

    /**
     * Same as subscribe.
     */
    public void register(Object subscriber) {
        subscribe(subscriber);
    }

    /**
     * Posts the event on the shared bus.
     */
    public void post(Object event) {
        bus.post(event);
    }

    /**
     * The set is a HashSet, so adding the same object again does not grow it.
     */
    public void subscribe(Object subscriber) {
        subscribers.add(subscriber);
        if (registered) {
            bus.register(subscriber);
        }
    }

    public void resume() {
        registered = true;
        for (Object subscriber : subscribers) {
            bus.register(subscriber);
        }
    }
}
