package com.elrinix.planningcenteronline.application;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * On a device the Application is created once per process; Robolectric creates one per test in the
 * same class loader. LeakCanary keeps "installed" in a static, and FileProvider caches the roots of
 * the first test's data directory in a static, so before each test's Application is created both are
 * cleared, as a new process would have them.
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
            Object bus = Class.forName("com.elrinix.pco.bus.BusProvider").getMethod("getBus").invoke(null);
            Field handlers = Class.forName("com.squareup.otto.Bus").getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(bus)).clear();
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
