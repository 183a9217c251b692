/*
 * Starts plan 100's playlist in the player from the signed-in home screen, opens the list page,
 * asks to download all audio and confirms. downloadAll runs a hook just before the confirmation,
 * so a test can change the device first. One test checks that the audio attachment cache gains an
 * entry and that the cached-files settings screen lists it with its size and deletes it. The other
 * takes the network away and expects a toast and an empty cache.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.LocalService;
import com.elrinix.planningcenteronline.audioplayer.exoplayer.ExoPlayerAudioPlayerService;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.media.SignedIn;
import com.elrinix.planningcenteronline.settings.CachedAudioFilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Downloading a plan's audio for offline use (after a confirmation; not while offline); listing and
 * deleting the cached files.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAudioTest {

    private PlanningCenterOnlineActivity home;

    @Before
    public void signIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage holds the audio cache
        home = SignedIn.openHome();
        // Creates the player service and hands its binder to bindService, so the player screen can
        // connect to it.
        LocalService.create(ExoPlayerAudioPlayerService.class);
    }

    /** Opens the player on plan 100's playlist, then asks to download all of it and confirms. */
    private AudioPlayerActivity downloadAll(Runnable beforeConfirming) {
        // Plan, service type and organization ids, in that order, followed by the home screen that
        // starts the player.
        AudioPlayerUtils.playPlaylistItem(100, 20, 1, home, ApiFactory.getInstance().getServiceHelper());
        // Posting ShowMediaPlayerEvent makes home start AudioPlayerActivity, which openStarted
        // then takes from the recorded starts.
        BusProvider.getBus().post(new ShowMediaPlayerEvent());
        AudioPlayerActivity player = App.openStarted(home, AudioPlayerActivity.class).get();
        App.tap(player, R.id.list_view_button);
        // Waits for both the track name and a visible download-all button, since tapping the
        // button earlier could miss it.
        App.waitFor("the playlist", 30_000, () -> App.texts(player).contains("amazing-grace")
                && player.findViewById(R.id.download_all_button).getVisibility() == View.VISIBLE);

        App.tap(player, R.id.download_all_button);
        // The dialog title is a format string filled with the number of files, 1 for this plan's
        // single audio track.
        String question = String.format(player.getString(R.string.confirm_download_all_audio_files_title), 1);
        App.waitFor("the question " + question, 10_000, () -> App.texts(player).contains(question));
        // Runs once the question is shown and before confirming, so a change made here affects
        // only the download itself.
        beforeConfirming.run();
        App.tapText(player, player.getString(R.string.confirm_download_all_audio_files_positive_label));
        return player;
    }

    @Test
    public void downloadedAudioIsListedWithItsSizeAndCanBeDeleted() {
        AudioPlayerActivity player = downloadAll(() -> { });
        // The download counts as done once the cache reports at least one entry.
        App.waitFor("the download", 30_000, () -> !CacheFactory.getInstance().getAudioAttachmentCache().getEntries(player).isEmpty());

        // Settings > cached audio files
        CachedAudioFilesActivity cached = App.open(CachedAudioFilesActivity.class, new Intent(home, CachedAudioFilesActivity.class)).get();
        ListView list = cached.findViewById(android.R.id.list);
        App.waitFor("the cached files", 30_000, () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        List<String> shown = App.texts(row);
        // The title adds the total size in whole MB; a file this small rounds to 0 MB.
        assertEquals(cached.getString(R.string.cached_audio_files_title) + " (0 MB)", cached.getSupportActionBar().getTitle());
        // The row's size may round to 0 KB or 1 KB, so either is accepted.
        assertTrue(shown.toString(), shown.contains("amazing-grace.mp3") && (shown.contains("0 KB") || shown.contains("1 KB")));

        // Tapping the row selects it; the first delete label acts on the selection and the second
        // confirms it.
        App.tapText(cached, "amazing-grace.mp3");
        App.tapText(cached, cached.getString(R.string.settings_delete_audio_files_dialog_positive_button_label)); // the selection's delete action
        App.tapText(cached, cached.getString(R.string.settings_delete_selected_audio_files_dialog_positive_button_label));
        App.waitFor("the files to be deleted", 30_000, () -> list.getCount() == 0);
        // Besides the emptied list, the cache itself has to hold no entries.
        assertEquals(0, CacheFactory.getInstance().getAudioAttachmentCache().getEntries(cached).size());
    }

    @Test
    public void offlineNothingIsDownloadedAndTheUserIsTold() {
        // The network is cleared through the application context's ConnectivityManager.
        ConnectivityManager network = (ConnectivityManager) home.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        AudioPlayerActivity player = downloadAll(() -> shadowOf(network).setActiveNetworkInfo(null)); // the device goes offline
        App.waitFor("the notice", 30_000, () -> ShadowToast.getTextOfLatestToast() != null);
        // Without a network the confirmed download is refused with the offline toast.
        assertEquals(player.getString(R.string.unable_to_download_audio_file_offline_text), ShadowToast.getTextOfLatestToast());
        // Nothing reached the cache.
        assertEquals(0, CacheFactory.getInstance().getAudioAttachmentCache().getEntries(player).size());
    }
}
