/*
 * Opens a media item's screen with its files listed, then taps one file in each test and checks
 * where it goes. An image or a video starts one of the app's viewer activities, which the test
 * then opens itself from the recorded intent. A PDF is queued on the system DownloadManager, or
 * fails with a toast when storage is removed. Setup drains every activity start recorded while the
 * media screen loaded, so the first intent a test reads comes from its own tap.
 */
package com.elrinix.planningcenteronline.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.media.MediaActivity;
import com.elrinix.planningcenteronline.media.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A file tapped on a media item opens: images and videos in the app's viewers, documents through
 * DownloadManager (which needs the device's storage).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a phone tall enough to show the media item's files
public class OpenFileTest {

    private MediaActivity screen;

    @Before
    public void openMediaItem() throws Exception {
        // Plain signIn is enough here because these tests only read the media item and change
        // nothing on it.
        Context context = SignedIn.signIn();
        // Organization, media id and title are passed as the extras MediaActivity reads; this
        // item's list is expected to hold the png, mp4 and pdf tapped below.
        Intent intent = new Intent(context, MediaActivity.class)
                .putExtra("organization_id", 1)
                .putExtra("media_id", 400)
                .putExtra("media_title", "Welcome Loop");
        screen = App.open(MediaActivity.class, intent).get();
        // Waiting for the PDF's name ensures the file list has loaded before any test taps a file.
        App.waitFor("the media item's files", 30_000, () -> App.texts(screen).contains("welcome-notes.pdf"));
        App.print("Media item files", screen);
        // Pops recorded activity starts until none remain; the empty loop body is intended.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // screens started before the tap are not the file's
        }
    }

    @Test
    public void anImageOpensInTheAppsImageViewer() {
        App.tapText(screen, "welcome-loop.png");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the image opened no screen", next);
        // Robolectric only records the started intent, so the test opens the viewer from it on the
        // next line.
        assertEquals(ImageAttachmentViewerActivity.class.getName(), next.getComponent().getClassName());
        Activity viewer = App.open(ImageAttachmentViewerActivity.class, next).get();
        // The drawable appears once the image loader has delivered the picture.
        App.waitFor("the image", 30_000, () -> ((ImageView) viewer.findViewById(R.id.image_view)).getDrawable() != null);
        // the image loader tells the viewer each download's start, which shows the loading indicator
        ImageAttachmentViewerFragment shown = (ImageAttachmentViewerFragment) ((FragmentActivity) viewer)
                .getSupportFragmentManager().findFragmentByTag(ImageAttachmentViewerFragment.FRAGMENT_TAG);
        // Calls the loader's start callback directly with the image's URL and view, after which
        // the fragment must show its loading indicator.
        shown.onLoadingStarted("https://upload.app.example/welcome-loop.png", viewer.findViewById(R.id.image_view));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.loading_indicator).getVisibility());
    }

    @Test
    public void aVideoPlaysWithAudioFocusAndGivesItBackWhenTheViewerCloses() {
        App.tapText(screen, "welcome-loop.mp4");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the video opened no screen", next);
        // The viewer is expected to request audio focus when playback starts; the listener it
        // registers is kept for comparison.
        assertEquals(VideoAttachmentViewerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VideoAttachmentViewerActivity> viewer = App.open(VideoAttachmentViewerActivity.class, next);
        ShadowAudioManager audio = shadowOf((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE));
        App.waitFor("the audio focus request", 30_000, () -> audio.getLastAudioFocusRequest() != null);
        AudioManager.OnAudioFocusChangeListener player = audio.getLastAudioFocusRequest().listener;
        // Pausing, stopping and destroying the viewer must abandon focus with that same listener,
        // so the last abandoned listener is compared with it.
        viewer.pause().stop().destroy();
        assertEquals(player, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aDocumentIsDownloadedThroughTheDownloadManager() {
        // Storage has to be mounted for the tap to queue a request on the DownloadManager from the
        // application context.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        App.tapText(screen, "welcome-notes.pdf");
        DownloadManager downloads = (DownloadManager) screen.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        App.waitFor("the download to be queued", 30_000, () -> shadow.getRequestCount() > 0);
        DownloadManager.Request request = shadow.getRequest(0); // the first download id
        String uri = String.valueOf(shadowOf(request).getUri());
        // The first queued request has to point at the upload host, so the remote copy of the file
        // is what gets fetched.
        assertTrue(uri, uri.startsWith("https://upload.app.example/"));
        App.waitFor("the download's notice", 10_000, () -> ShadowToast.getTextOfLatestToast() != null);
        // The user is told through a toast that the download started.
        assertEquals(screen.getString(R.string.attachment_download_started_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStorageTheDownloadCannotStart() {
        // With storage removed, the download has to fail before it is queued: the failure toast
        // shows and the manager has no requests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        App.tapText(screen, "welcome-notes.pdf");
        App.waitFor("the failure notice", 30_000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.attachment_download_initiation_failed_text), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) screen.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }
}
