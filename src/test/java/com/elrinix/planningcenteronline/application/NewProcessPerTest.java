package com.elrinix.planningcenteronline.application;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * On a device the Application is created once per process; Robolectric creates one per test in the
 * same class loader. LeakCanary keeps "installed" in a static, and FileProvider caches the roots of
 * the first test's data directory in a static, so before each test's Application is created both are
 * cleared, as a new process would have them; so are the app's database singletons.
 */
public class NewProcessPerTest implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals")
                    .getDeclaredField("installedRefWatcher");
            installed.setAccessible(true);
            installed.set(null, null);
            Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            List<ExecutorService> stopping = new ArrayList<>();
            for (String n : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
                Field wm = Class.forName("androidx.work.impl.WorkManagerImpl").getDeclaredField(n);
                wm.setAccessible(true);
                Object previous = wm.get(null);
                if (previous != null) {
                    Object configuration = previous.getClass().getMethod("getConfiguration").invoke(previous);
                    for (String pool : new String[]{"getExecutor", "getTaskExecutor"}) {
                        stop(configuration.getClass().getMethod(pool).invoke(configuration), stopping);
                    }
                }
                wm.set(null, null);
            }
            // the app's databases are opened once per process (the previous test's are closed)
            for (String[] single : new String[][]{
                    {"com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper", "instance"},
                    {"com.elrinix.pco.database.ServicesDatabase", "instance"},
                    {"com.elrinix.metronome.persistence.PlanningCenterMetronomeSQLiteHelper", "instance"}}) {
                Field db = Class.forName(single[0]).getDeclaredField(single[1]);
                db.setAccessible(true);
                db.set(null, null);
            }
            // AppCompat keeps every live activity's delegate (a theme change recreates them all) and the night mode
            Field delegates = Class.forName("androidx.appcompat.app.AppCompatDelegate").getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((java.util.Collection<?>) delegates.get(null)).clear();
            Field nightMode = Class.forName("androidx.appcompat.app.AppCompatDelegate").getDeclaredField("sDefaultNightMode");
            nightMode.setAccessible(true);
            nightMode.setInt(null, -100);
            Object bus = Class.forName("com.elrinix.pco.bus.BusProvider").getMethod("getBus").invoke(null);
            Field handlers = Class.forName("com.squareup.otto.Bus").getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(bus)).clear();
            // the view models' factory keeps the first Application it is given (a process has one): each
            // test's view models get that test's Application, not the first test's (its preferences, its files)
            Field viewModelFactory = Class.forName("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory").getDeclaredField("_instance");
            viewModelFactory.setAccessible(true);
            viewModelFactory.set(null, null);
            // the app's thread pools are per process: the previous test's work is stopped (it would
            // otherwise go on with that test's context, and e.g. cache its token again) and new pools made
            renewThreadPools(stopping);
            // a little time for the stopped work to end (a blocking read ends when its answer comes; what
            // still runs afterwards works on the previous test's objects, replaced below)
            long end = System.currentTimeMillis() + 3000;
            for (ExecutorService e : stopping) {
                try {
                    e.awaitTermination(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            // the loaders' work runs on AsyncTask's pool, which lives on from test to test: what the previous
            // test's screens still load ends before the singletons are renewed (it would otherwise cache its
            // token, or its signed-in state, in this test's new ones)
            awaitAsyncTasks(end + 7000);
            // Robolectric makes a content provider when it is first asked for and keeps it until the test ends;
            // work of the previous test that went on after that (with its context) made the app's provider again,
            // on the previous test's database: a new process has none, this test makes its own
            Class.forName("org.robolectric.shadows.ShadowContentResolver", false, NewProcessPerTest.class.getClassLoader())
                    .getMethod("reset").invoke(null);
            // the singletons that hold the signed-in token (the token controller, the signer and the API
            // objects built on it): old threads keep the previous test's ones, this test gets new ones
            for (String holder : new String[]{
                    "com.elrinix.pco.authorization.OAuthHelperFactory$OAuthHelperFactoryHolder",
                    "com.elrinix.pco.api.ApiUtils$ApiUtilsHolder",
                    "com.elrinix.pco.api.ApiFactory$ApiFactoryHolder",
                    "com.elrinix.pco.api.organization.CacheFactory$CacheFactoryHolder",
                    "com.elrinix.pco.repositories.RepositoryFactory$RepositoryFactoryHolder",
                    "com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory$PushNotificationUtilsFactoryHolder"}) {
                Class<?> type = Class.forName(holder, false, NewProcessPerTest.class.getClassLoader());
                if (!notYetMade(type)) {
                    Field instance = type.getDeclaredField("instance");
                    instance.setAccessible(true);
                    java.lang.reflect.Constructor<?> make = instance.getType().getDeclaredConstructor();
                    make.setAccessible(true);
                    instance.set(null, make.newInstance());
                }
            }
            Object factory = Class.forName("com.elrinix.pco.authorization.OAuthHelperFactory").getMethod("getInstance").invoke(null);
            Field controllerField = factory.getClass().getDeclaredField("accessTokenController");
            controllerField.setAccessible(true);
            Object controller = controllerField.get(factory);
            if (controller != null) {
                Field cached = controller.getClass().getDeclaredField("accessToken");
                cached.setAccessible(true);
                cached.set(controller, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the pools of the app's ExecutorProvider (if made already) and gives it new ones. */
    private static void renewThreadPools(List<ExecutorService> stopping) throws ReflectiveOperationException {
        Class<?> holder = Class.forName("com.elrinix.pco.ExecutorProvider$ExecutorProviderHolder", false,
                NewProcessPerTest.class.getClassLoader());
        if (notYetMade(holder)) {
            return;
        }
        Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        Field pools = instance.getType().getDeclaredField("appExecutors");
        pools.setAccessible(true);
        Object executors = pools.get(instance.get(null));
        for (String name : new String[]{"diskIO", "networkIO"}) {
            Field f = executors.getClass().getDeclaredField(name);
            f.setAccessible(true);
            stop(f.get(executors), stopping);
            f.set(executors, name.equals("diskIO") ? Executors.newSingleThreadExecutor() : Executors.newFixedThreadPool(4));
        }
        Field named = executors.getClass().getDeclaredField("namedExecutors");
        named.setAccessible(true);
        Map<?, ?> byName = (Map<?, ?>) named.get(executors);
        for (Object e : byName.values()) {
            stop(e, stopping);
        }
        byName.clear();
    }

    /** Waits (until the deadline at most) until AsyncTask's pools run nothing and hold nothing queued. */
    private static void awaitAsyncTasks(long deadline) throws ReflectiveOperationException {
        Class<?> asyncTask = Class.forName("android.os.AsyncTask", false, NewProcessPerTest.class.getClassLoader());
        List<java.util.concurrent.ThreadPoolExecutor> pools = new ArrayList<>();
        for (String name : new String[]{"THREAD_POOL_EXECUTOR", "sBackupExecutor"}) {
            Field f = asyncTask.getDeclaredField(name);
            f.setAccessible(true);
            if (f.get(null) instanceof java.util.concurrent.ThreadPoolExecutor) {
                pools.add((java.util.concurrent.ThreadPoolExecutor) f.get(null));
            }
        }
        while (System.currentTimeMillis() < deadline
                && pools.stream().anyMatch(p -> p.getActiveCount() > 0 || !p.getQueue().isEmpty())) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean notYetMade(Class<?> type) throws ReflectiveOperationException {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        return (Boolean) unsafe.getClass().getMethod("shouldBeInitialized", Class.class).invoke(unsafe, type);
    }

    private static void stop(Object executor, List<ExecutorService> stopping) {
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdownNow();
            stopping.add((ExecutorService) executor);
        }
    }
}
