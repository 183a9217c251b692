/*
 * Holds the app's shared executors: a single-thread executor for disk work, a four-thread pool for
 * network work, a main-thread executor that posts to the main looper, and a map of four-thread
 * pools filled on demand by name. The public constructor creates them once and hands them out by
 * reference. The exception is singleThreadExecutor, which makes a fresh executor on each call.
 */
package com.elrinix.pco;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    private final HashMap<String,Executor> namedExecutors;

    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread, HashMap<String,Executor> namedExecutors) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
        this.namedExecutors = namedExecutors;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }

    // Each call creates a new single-thread executor
    public Executor singleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public Executor namedExecutor(String name) {
        // The lock on the map makes the check and the insert one step, so two threads asking for
        // the same new name share one pool.
        synchronized (namedExecutors) {
            if (!namedExecutors.containsKey(name)) {
                ExecutorService executor = Executors.newFixedThreadPool(4);
                namedExecutors.put(name, executor);
            }
            return namedExecutors.get(name);
        }
    }

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(4),
                new AppExecutors.MainThreadExecutor(), new HashMap<String,Executor>());
    }

    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable command) {
            // Posting queues the task behind pending main-thread work instead of running it
            // inline.
            mainThreadHandler.post(command);
        }
    }
}
