/*
 * Gives process-wide access to one AppExecutors and forwards each call to it. The holder class is
 * first initialized on the first getInstance call, so the JVM's class initialization creates the
 * instance lazily and only once.
 */
package com.elrinix.pco;

import java.util.concurrent.Executor;

public class ExecutorProvider {

    private static class ExecutorProviderHolder {
        private static ExecutorProvider instance = new ExecutorProvider();
    }

    public static final ExecutorProvider getInstance() {
        return ExecutorProvider.ExecutorProviderHolder.instance;
    }

    private final AppExecutors appExecutors;

    public Executor diskIO() {
        return appExecutors.diskIO();
    }

    public Executor mainThread() {
        return appExecutors.mainThread();
    }

    public Executor networkIO() {
        return appExecutors.networkIO();
    }

    public Executor singleThreadExecutor() {
        return appExecutors.singleThreadExecutor();
    }

    public Executor namedExecutor(String name) {
        return appExecutors.namedExecutor(name);
    }

    /**
     * Private, so getInstance is the only way to reach the shared executors.
     */
    private ExecutorProvider() {
        appExecutors = new AppExecutors();
    }
}
