package com.elrinix.planningcenteronline.application;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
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
            for (String n : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
                Field wm = Class.forName("androidx.work.impl.WorkManagerImpl").getDeclaredField(n);
                wm.setAccessible(true);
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
            // the app's thread pools are per process: the previous test's work is stopped (it would
            // otherwise go on with that test's context, and e.g. cache its token again) and new pools made
            Object executors = Class.forName("com.elrinix.pco.ExecutorProvider").getMethod("getInstance").invoke(null);
            Field pools = executors.getClass().getDeclaredField("appExecutors");
            pools.setAccessible(true);
            Object old = pools.get(executors);
            List<ExecutorService> stopping = new ArrayList<>();
            for (String name : new String[]{"diskIO", "networkIO", "namedExecutors"}) {
                Field f = old.getClass().getDeclaredField(name);
                f.setAccessible(true);
                Object value = f.get(old);
                for (Object e : value instanceof Map ? ((Map<?, ?>) value).values() : List.of(value)) {
                    if (e instanceof ExecutorService) {
                        ((ExecutorService) e).shutdownNow();
                        stopping.add((ExecutorService) e);
                    }
                }
            }
            for (ExecutorService e : stopping) {
                try {
                    e.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            pools.set(executors, Class.forName("com.elrinix.pco.AppExecutors").getConstructor().newInstance());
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
}
