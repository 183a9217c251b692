/*
 * Declares a throttler that runs callables under per-channel rate limits, with limit and window
 * adjustable per channel key. The shared constants set window lengths in seconds and provide a
 * 16-thread scheduler, and TimeProvider.SYSTEM supplies wall-clock milliseconds.
 */
package com.elrinix.pco.api.throttler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public interface ChannelThrottler {

    TimeUnit timeUnit = TimeUnit.SECONDS;
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(16);

    <T> Future<T> schedule(Object channel, Callable<T> callable);

    void setWindow(Object channel, int windowLength);

    void setLimit(Object channel, int limit);

    interface TimeProvider {
        TimeProvider SYSTEM = new TimeProvider() {
            @Override public long currentTime() { return System.currentTimeMillis(); }
        };

        long currentTime();
    }
}
