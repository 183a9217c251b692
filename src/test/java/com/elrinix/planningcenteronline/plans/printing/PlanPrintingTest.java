/*
 * Tests the printing screen's report module by calling cacheReport and previewReport directly and
 * reading the promise each call settles. Before every test the FileProvider cache and the MIME
 * table are prepared, and a PlanPrintingActivity is built. A module is then obtained from
 * PlansHelperReactPackage with that activity resumed as its host. Every call goes through
 * onBridgeThread, which runs it on a separate thread, waits, idles the main looper and turns an
 * uncaught throw into a test failure. The tests cover: a report downloaded into the activity's
 * cache dir and then opened through a content URI; a missing report; no PDF viewer; and no host
 * activity.
 */
package com.elrinix.planningcenteronline.plans.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.MimeTypeMap;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.ReactNativeOffDevice;
import com.elrinix.planningcenteronline.activities.ReactNativeOffDevice.RecordingPromise;
import com.elrinix.planningcenteronline.plans.PlansHelperReactPackage;
import com.elrinix.stubs.server.StubServerProcess;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The printing screen's native side. The JavaScript is not in the project, so the screen is
 * built (not created) and PlanReportPreviewHelper is called as the bridge calls it: from the
 * bridge's own thread, with a promise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeOffDevice.JavaOnlyArguments.class, instrumentedPackages = "com.facebook.react")
public class PlanPrintingTest {

    /**
     * Served by the stub server; a different path on the same host serves as the report that
     * cannot be fetched.
     */
    private static final String REPORT_URL = "https://upload.app.example/files/seed-pdf";

    private final Context context = RuntimeEnvironment.getApplication();
    private PlanPrintingActivity screen;
    private PlanReportPreviewHelperModule module;

    @Before
    public void openScreen() throws Exception {
        // Only started if needed, not reset: nothing here writes to the server.
        StubServerProcess.ensureRunning();
        // FileProvider keeps its roots in a static cache, made for the first test's data directory
        // (a new process starts with it empty)
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is not public, so access is opened first; get(null) reads it because it is
        // static.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the device's MIME table (Robolectric's starts empty)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        screen = Robolectric.buildActivity(PlanPrintingActivity.class, PlanPrintingActivity.createIntent(context, 20, 100)).get();
        module = moduleHostedBy(screen);
    }

    /**
     * Passing null resumes no host, so the module has no activity; the last test uses that to
     * check the call is still answered.
     */
    private PlanReportPreviewHelperModule moduleHostedBy(PlanPrintingActivity activity) {
        ReactApplicationContext reactContext = new ReactApplicationContext(context);
        if (activity != null) {
            // The assertions read this activity's cache dir and its started activities, so it must
            // be the host the module sees.
            reactContext.onHostResume(activity);
        }
        // Takes the first native module the package creates, so this relies on the report module
        // being listed first.
        return (PlanReportPreviewHelperModule) new PlansHelperReactPackage().createNativeModules(reactContext).get(0);
    }

    @Test
    public void aCachedReportIsOfferedToAPdfViewer() throws Exception {
        // onBridgeThread has joined the thread before returning, so the promise is already settled
        // here; the resolved value is a map holding "filename".
        RecordingPromise cached = onBridgeThread(p -> module.cacheReport(REPORT_URL, "Advent Sunday report", p));
        assertTrue(cached.isResolved());
        String filename = ((ReadableMap) cached.resolved).getString("filename");
        File file = new File(filename);
        // The file name is the given title plus ".pdf", spaces kept, directly in the screen's
        // cache dir.
        assertEquals(new File(screen.getCacheDir(), "Advent Sunday report.pdf"), file);
        // ISO-8859-1 maps each byte to one char, so binary content decodes without error and the
        // PDF header can be compared as text.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));

        // a PDF viewer app on the device
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        // Registers a viewer activity so an implicit ACTION_VIEW intent can resolve to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter opensPdf = new IntentFilter(Intent.ACTION_VIEW);
        opensPdf.addDataType("application/pdf");
        // Implicit intents passed to startActivity only match filters that include
        // CATEGORY_DEFAULT, so the viewer would not resolve without it.
        opensPdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, opensPdf);
        // previewReport takes no promise; the one onBridgeThread creates is left unused.
        onBridgeThread(p -> module.previewReport(filename));
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no viewer was opened", shown);
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("application/pdf", shown.getType());
        // The provider authority plus the "cache" root, with the space encoded as %20; the type
        // comes from the pdf mapping added in openScreen.
        assertEquals("content://com.elrinix.PlanningCenter.provider/cache/Advent%20Sunday%20report.pdf", shown.getData().toString());
        // Without the read grant the viewer could not open a file inside the app's cache.
        assertTrue((shown.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aReportThatCannotBeFetchedOrShownIsReported() throws Exception {
        // The stub server does not serve this path, so the download fails.
        RecordingPromise missing = onBridgeThread(p -> module.cacheReport("https://upload.app.example/files/no-such-report", "missing", p));
        assertTrue(missing.isRejected());
        assertEquals("Caching Error", missing.rejectCode);
        // The failure both rejects the promise with the code "Caching Error" and shows a toast.
        assertEquals(context.getString(R.string.pdf_preview_failed_text), ShadowToast.getTextOfLatestToast());

        // a cached report but no PDF viewer on the device
        String filename = ((ReadableMap) onBridgeThread(p -> module.cacheReport(REPORT_URL, "r", p)).resolved).getString("filename");
        onBridgeThread(p -> module.previewReport(filename));
        // No viewer is registered in this test, so no activity starts; instead a toast is shown,
        // formatted with the MIME type.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(String.format(context.getString(R.string.no_activity_found_to_handle_intent_text), "application/pdf"),
                ShadowToast.getTextOfLatestToast());

        // JavaScript calling while the printing screen is not in front still gets an answer
        PlanReportPreviewHelperModule alone = moduleHostedBy(null);
        // Without a host activity the call still settles, as a rejection, rather than leaving the
        // promise hanging.
        assertTrue(onBridgeThread(p -> alone.cacheReport(REPORT_URL, "r", p)).isRejected());
    }

    /**
     * Lets each test's lambda receive the promise that onBridgeThread creates.
     */
    private interface Call {
        void run(RecordingPromise promise);
    }

    /** Runs the call on a thread of its own, as the bridge's native-modules thread does, and waits for it. */
    private static RecordingPromise onBridgeThread(Call call) throws Exception {
        // A fresh promise per call, so every assertion reads only that call's outcome.
        RecordingPromise promise = new RecordingPromise();
        // A one-slot array, because the handler lambda cannot assign a local variable.
        Throwable[] crash = new Throwable[1];
        // The thread takes the bridge's native-modules thread name, so the module runs off the
        // main thread as it would under the bridge.
        Thread bridge = new Thread(() -> call.run(promise), "mqt_native_modules");
        bridge.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        bridge.start();
        // Waits at most 30 seconds; if the call is still running then, the promise is returned as
        // it stands.
        bridge.join(30_000);
        // Runs main-looper work the module posted, such as toasts or the viewer intent, before the
        // caller asserts on it.
        App.idle();
        if (crash[0] != null) {
            throw new AssertionError("the module threw on the bridge thread", crash[0]);
        }
        return promise;
    }
}
