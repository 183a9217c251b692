/*
 * Robolectric tests for the React Native bridge, with the JavaScript engine shadowed out so only
 * the Java side runs. The first test reads the host's settings and package list, builds every
 * package's native modules against a bare context, and records each module's @ReactMethod names.
 * The other tests call the API helper's methods by reflection, as the bridge would, passing a
 * RecordingPromise and reading what it resolved or rejected. Sign-in state comes from screens
 * opened against the stub server, which each test starts first; the signed-in and signed-out tests
 * expect opposite answers from the same token methods.
 */
package com.elrinix.planningcenteronline.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.ReactNativeOffDevice;
import com.elrinix.planningcenteronline.activities.ReactNativeOffDevice.RecordingPromise;
import com.elrinix.stubs.server.StubServerProcess;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The application's React Native host lists its packages, and the app's native modules answer
 * the calls the JavaScript side makes through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReactNativeOffDevice.NoJsEngine.class, ReactNativeOffDevice.JavaOnlyArguments.class},
        instrumentedPackages = "com.facebook.react")
public class ReactNativeBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The modules' token and refresh calls go to the stub server, so it must be running before
        // any screen or module is made.
        StubServerProcess.ensureRunning();
    }

    // Only a method declared on the target's own runtime class is found, since getDeclaredMethod
    // skips superclasses; access is forced so protected host methods such as getPackages can be
    // read.
    private static Object call(Object target, String name) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }

    /** As the bridge does: the @ReactMethod by name, its arguments from JavaScript, then the promise. */
    private static RecordingPromise invoke(NativeModule module, String method, Object... args) throws Exception {
        // The first public method with this name that also carries @ReactMethod is used.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                RecordingPromise promise = new RecordingPromise();
                // The arguments are padded with nulls to the method's parameter count, so
                // shouldRefreshAccessToken(401) becomes [401, null], and the promise then fills
                // the last slot. When the last parameter is not a Promise, the padded slots stay
                // null.
                Object[] all = Arrays.copyOf(args, m.getParameterCount());
                if (m.getParameterCount() > 0 && m.getParameterTypes()[m.getParameterCount() - 1] == Promise.class) {
                    all[all.length - 1] = promise;
                }
                m.invoke(module, all);
                return promise;
            }
        }
        // A misspelt or removed method fails the test here, rather than leaving a promise that is
        // never answered.
        throw new AssertionError("no @ReactMethod " + method + " in " + module.getName());
    }

    private ReactApplicationContext hostedBy(Activity activity) {
        // The context is built on the test's Application; resuming it with an activity makes that
        // activity the current one for modules that need it.
        ReactApplicationContext context = new ReactApplicationContext(app);
        if (activity != null) {
            // With null, the context has no current activity, which is enough to list modules and
            // their methods.
            context.onHostResume(activity);
        }
        return context;
    }

    @Test
    public void theHostListsEveryPackageAndTheAppsModulesWithTheirMethods() throws Exception {
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        assertEquals("index", call(host, "getJSMainModuleName"));
        assertFalse(host.getUseDeveloperSupport());
        @SuppressWarnings("unchecked")
        List<ReactPackage> packages = (List<ReactPackage>) call(host, "getPackages");
        // The count is exact, so adding or dropping a package changes this number.
        assertEquals(22, packages.size());

        ReactApplicationContext context = hostedBy(null);
        Map<String, Set<String>> modules = new TreeMap<>();
        for (ReactPackage reactPackage : packages) {
            assertNotNull(reactPackage.createViewManagers(context));
            // React Native's core package exposes module infos rather than ready modules, so only
            // its Networking entry is checked and its modules are not collected.
            if (reactPackage instanceof BaseReactPackage) {
                // React Native's own package hands its modules out one by one
                assertTrue(((BaseReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().containsKey("Networking"));
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                Set<String> methods = new TreeSet<>();
                for (Method m : module.getClass().getMethods()) {
                    if (m.isAnnotationPresent(ReactMethod.class)) {
                        methods.add(m.getName());
                    }
                }
                // Modules are keyed by their bridge name; a later module with the same name would
                // overwrite an earlier one.
                modules.put(module.getName(), methods);
            }
        }
        // The sets are compared by content, so any added or renamed @ReactMethod on a helper fails
        // the check.
        assertEquals(Set.of("getApiHost", "getAccessToken", "refreshAccessToken", "shouldRefreshAccessToken", "getUserAgent"),
                modules.get("ApiHelper"));
        assertEquals(Set.of("trackEvent"), modules.get("AnalyticsHelper"));
        assertEquals(Set.of("setChannelId", "switchChatAccount", "dismissChat"), modules.get("ChatHelper"));
        assertEquals(Set.of("cacheChordChart", "previewChordChart"), modules.get("ChordChartPreviewHelper"));
        assertEquals(Set.of("previewReport", "cacheReport"), modules.get("PlanReportPreviewHelper"));
    }

    @Test
    public void theApiHelperAnswersEachPromiseForTheSignedInUser() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        ApiHelperModule module = new ApiHelperModule(hostedBy(home));

        RecordingPromise host = invoke(module, "getApiHost");
        assertTrue(host.isResolved());
        assertEquals("api.app.example", ((ReadableMap) host.resolved).getString("host"));

        // The token is read through ApiUtils before the call, so the bridge's answer can be
        // compared with what the app itself holds.
        String token = ApiUtils.getInstance().getAccessToken(app);
        RecordingPromise accessToken = invoke(module, "getAccessToken");
        assertEquals(token, ((ReadableMap) accessToken.resolved).getString("accessToken"));

        // Only a 401 status asks for a refresh; with 200 the answer is false.
        assertTrue(((ReadableMap) invoke(module, "shouldRefreshAccessToken", 401).resolved).getBoolean("shouldRefresh"));
        assertFalse(((ReadableMap) invoke(module, "shouldRefreshAccessToken", 200).resolved).getBoolean("shouldRefresh"));
        assertTrue(((ReadableMap) invoke(module, "getUserAgent").resolved).getString("userAgent").contains("ApiHelper/1.0"));

        // The refresh goes through the stub server; the message shows the reject error if the
        // promise was rejected.
        RecordingPromise refreshed = invoke(module, "refreshAccessToken");
        assertTrue("refresh rejected: " + refreshed.rejectError, refreshed.isResolved());
        String newToken = ((ReadableMap) refreshed.resolved).getString("accessToken");
        assertNotEquals(token, newToken);
        // After the refresh, the new token is what ApiUtils returns, so the app and the JavaScript
        // side share it.
        assertEquals(ApiUtils.getInstance().getAccessToken(app), newToken);

        // the analytics helper takes events without answering
        invoke(new AnalyticsHelperModule(hostedBy(home)), "trackEvent", "Open Chat", null);
    }

    @Test
    public void signedOutARefreshIsRejectedAndThereIsNoToken() throws Exception {
        // The launcher intent opens the home screen with no one signed in.
        Activity launcher = App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get();
        ApiHelperModule module = new ApiHelperModule(hostedBy(launcher));
        RecordingPromise refreshed = invoke(module, "refreshAccessToken");
        assertTrue(refreshed.isRejected());
        String noToken = ((ReadableMap) invoke(module, "getAccessToken").resolved).getString("accessToken");
        // Signed out, the token may be either null or empty; both count as no token.
        assertTrue("no token signed out: " + noToken, noToken == null || noToken.isEmpty());
    }
}
