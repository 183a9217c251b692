/*
 * Hands out one lazily created instance of each app widget component from a single process-wide
 * factory. getInstance returns the factory kept by a nested holder class, and each getter builds
 * its component on first call under its own lock object, so each of the five components is created
 * at most once and independently of the others. Callers receive interface types, while the
 * shared-preferences, broadcast and WorkManager implementations are chosen here.
 */
package com.elrinix.pco.appwidgets;

/**
 * A utility class for providing common app widget components
 * like {@link AppWidgetRepository} and {@link AppWidgetDataChangeNotificationHandler}
 */
public class AppWidgetComponentFactory {

    /**
     * Each component field has its own lock object, so building one component never waits on
     * another's lock.
     */
    private AppWidgetConfigurationHelper configurationHelper;
    private final Object configurationLock = new Object();
    private NextUpRelatedAppWidgetInfo nextUpInfo;
    private final Object nextUpLock = new Object();
    private AppWidgetDataHelper dataHelper;
    private final Object dataHelperLock = new Object();
    private AppWidgetDataChangeNotificationHandler notificationHandler;
    private final Object notificationLock = new Object();
    private AppWidgetRepository repository;
    private final Object repositoryLock = new Object();

    public static AppWidgetComponentFactory getInstance() {
        return AppWidgetRepositoryFactoryHolder.INSTANCE;
    }

    /**
     * Private so getInstance is the only way to obtain the factory.
     */
    private AppWidgetComponentFactory() {
        // Instances are only created by the holder
    }

    public AppWidgetConfigurationHelper getConfigurationHelper() {
        synchronized(configurationLock) {
            if (configurationHelper == null) {
                configurationHelper = new SharedPreferencesBasedAppWidgetConfigurationHelper();
            }
        }
        // The field is read after leaving the lock; it is set once and never cleared, so every
        // caller gets the same instance.
        return configurationHelper;
    }

    public AppWidgetDataChangeNotificationHandler getDataChangeNotificationHandler() {
        synchronized(notificationLock) {
            if (notificationHandler == null) {
                notificationHandler = new BroadcastBasedAppWidgetDataChangeNotificationHandler();
            }
        }
        return notificationHandler;
    }

    public AppWidgetDataHelper getDataHelper() {
        synchronized(dataHelperLock) {
            if (dataHelper == null) {
                dataHelper = new SharedPreferencesBasedAppWidgetDataHelper();
            }
        }
        return dataHelper;
    }

    public AppWidgetRepository getRepository() {
        synchronized(repositoryLock) {
            if (repository == null) {
                repository = new WorkManagerAppWidgetRepository();
            }
        }
        return repository;
    }

    public NextUpRelatedAppWidgetInfo getNextUpRelatedInfo() {
        synchronized(nextUpLock) {
            if (nextUpInfo == null) {
                nextUpInfo = new SharedPreferencesBasedNextUpRelatedAppWidgetInfo();
            }
        }
        return nextUpInfo;
    }

    /**
     * The JVM initializes this holder on first access to INSTANCE, so the factory is built lazily
     * and once without explicit locking.
     */
    private static class AppWidgetRepositoryFactoryHolder {
        private static final AppWidgetComponentFactory INSTANCE = new AppWidgetComponentFactory();
    }
}
