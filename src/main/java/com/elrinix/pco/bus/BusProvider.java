package com.elrinix.pco.bus;

import wg.b_2;

/**
 * One bus for the whole process, created when this class is first used.
 */
public final class BusProvider {

    private static final b_2 bus = new b_2();

    public static b_2 getBus() {
        return bus;
    }
}
