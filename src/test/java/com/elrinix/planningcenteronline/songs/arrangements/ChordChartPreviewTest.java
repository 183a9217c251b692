/*
 * Checks the native half of the lyrics-and-chords screen without running its script. It covers the
 * launch options built by createIntent, the first module of SongsHelperReactPackage, caching a PDF
 * from a URL, and the view intent the module fires. The React context is resumed with the screen
 * as its host before the module is created, and started activities are read from that screen's
 * shadow. The PDF viewer is registered only after the first preview, so one test covers both the
 * toast path and the intent path.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.elrinix.planningcenteronline.songs.SongsHelperReactPackage;
import com.elrinix.stubs.server.StubServerProcess;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The Java side of the lyrics-and-chords screen (its JavaScript is not in the project): the
 * launch options name the song and arrangement, and the ChordChartPreviewHelper module that the
 * screen's script calls caches the chord-chart PDF and hands it to a PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChordChartPreviewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServerProcess.ensureRunning();
        // Robolectric's MimeTypeMap has no mappings by default. This entry makes the pdf extension
        // resolve to application/pdf, the type the toast and the intent are checked for.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }

    @Test
    public void theChordChartIsCachedAndOpenedInAPdfViewer() throws Exception {
        EditLyricsAndChordsActivity screen = Robolectric.buildActivity(EditLyricsAndChordsActivity.class,
                EditLyricsAndChordsActivity.createIntent(context, 200, 210)).get();
        // The ids go in as the ints 200 and 210 and come out of the options as the strings "200"
        // and "210".
        Bundle options = screen.getLaunchOptions();
        assertEquals("200", options.getString("songID"));
        assertEquals("210", options.getString("arrangementID"));

        ReactApplicationContext react = new ReactApplicationContext(context);
        react.onHostResume(screen);
        // get(0) takes the first module in the package's list. The name check confirms it is the
        // helper before the casts below.
        NativeModule module = new SongsHelperReactPackage().createNativeModules(react).get(0);
        assertEquals("ChordChartPreviewHelper", module.getName());

        // cachePdf returns a local file path. Only the %PDF header that opens a PDF file is
        // checked.
        String path = screen.cachePdf("https://upload.app.example/files/seed-pdf");
        assertTrue(new String(Files.readAllBytes(new File(path).toPath())).startsWith("%PDF"));

        // without a PDF viewer the screen says so
        ((ChordChartPreviewHelperModule) module).previewChordChart(path);
        // No activity matches the view intent yet, so nothing is started and the toast names the
        // MIME type instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("application/pdf"));

        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addDataType("application/pdf");
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        // The package manager resolves the intent to the viewer only once it has both the activity
        // entry and an ACTION_VIEW filter for application/pdf.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        ((ChordChartPreviewHelperModule) module).previewChordChart(path);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The intent carries a content URI under the app's provider authority that points at
        // cache/pdf_preview.pdf, not the raw file path. The read-grant flag checked next lets the
        // viewer open it.
        assertEquals("content://com.elrinix.PlanningCenter.provider/cache/pdf_preview.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
