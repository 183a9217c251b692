/*
 * Holds one process-wide Otto Bus, created when the class loads; both getters return that same
 * instance.
 */
package com.elrinix.pco.bus;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }

    /**
     * Same bus as getBus().
     */
    public static Bus getInstance() {
        return bus;
    }
}
