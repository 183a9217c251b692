/*
 * Throttles work per channel by reserving the earliest allowed start time from that channel's Rate
 * and handing a FutureTask to the executor with the matching delay. All public methods and
 * reserveSlot are synchronized on the instance, so reservations and the rates map are accessed one
 * thread at a time through this object. A channel gets its Rate on its first schedule call, with
 * 100 calls per 20 seconds.
 */
package com.elrinix.pco.api.throttler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DirectlyScheduledChannelThrottler implements ChannelThrottler {

    private final Map<Object, Rate> rates = new HashMap<>();
    private final TimeProvider timeProvider;
    private final ScheduledExecutorService executor;

    public DirectlyScheduledChannelThrottler(ScheduledExecutorService executor, TimeProvider timeProvider) {
        this.executor = executor;
        this.timeProvider = timeProvider;
    }

    /**
     * Reading the allowed time and recording it happen in one synchronized step, so two callers
     * can never both be given the same free slot.
     */
    private synchronized long reserveSlot(Rate rate) {
        long now = timeProvider.currentTime();
        if (rate != null) {
            now = rate.getNextAllowedTime(now);
            rate.recordSlot(now);
        }
        return now;
    }

    @Override
    public synchronized void setLimit(Object channel, int limit) {
        // setLimit and setWindow change nothing for a channel that has never been scheduled,
        // because its Rate is only created in schedule.
        Rate rate = rates.get(channel);
        if (rate != null) {
            rate.setLimit(limit);
        }
    }

    @Override
    public synchronized <T> Future<T> schedule(Object channel, Callable<T> callable) {
        if (rates.get(channel) == null) {
            // default params: 100 calls per 20 seconds
            rates.put(channel, new Rate(100, 20, ChannelThrottler.timeUnit));
        }

        long timestamp = reserveSlot(rates.get(channel));

        // The returned future is the same task the executor runs, so the caller can wait on or
        // cancel it directly.
        FutureTask<T> future = new FutureTask<>(callable);

        long now = timeProvider.currentTime();
        // A reserved time already passed becomes zero delay, e.g. reserved 1000 ms and now 1005 ms
        // gives 0; reserved 1500 and now 1005 gives 495.
        long delay = timestamp < now ? 0 : timestamp - now;

        executor.schedule(future, delay, TimeUnit.MILLISECONDS);

        return future;
    }

    @Override
    public synchronized void setWindow(Object channel, int windowLength) {
        Rate rate = rates.get(channel);
        if (rate != null) {
            rate.setWindow(windowLength);
        }
    }

}
