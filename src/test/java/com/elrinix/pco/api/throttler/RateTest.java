package com.elrinix.pco.api.throttler;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RateTest {

    @Test
    public void slotsWithinTheLimitAreFreeAndTheNextWaitsForTheWindow() {
        Rate rate = new Rate(2, 20, TimeUnit.SECONDS);
        assertEquals(1000, rate.getNextAllowedTime(1000));
        rate.recordSlot(1000);
        rate.recordSlot(1500);
        // both slots taken: the next one is allowed once the first leaves the 20 s window
        assertEquals(21001, rate.getNextAllowedTime(2000));
        // after the window the old slots are evicted
        assertEquals(30000, rate.getNextAllowedTime(30000));
    }
}
