package com.elrinix.planningcenteronline.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.attachments.FileDetailsActivity;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToKeySelectionActivity;
import com.elrinix.planningcenteronline.songs.arrangements.EditLyricsAndChordsActivity;
import com.elrinix.stubs.server.StubServerProcess;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Viewing a song, its arrangements and an arrangement's keys, music details and files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a phone tall enough to show an arrangement's files
public class SongViewTest {

    @After
    public void closeScreens() {
        App.closeAll();
    }

    @Before
    public void startServer() {
        StubServerProcess.ensureRunning();
    }

    @Test
    public void aSongShowsItsArrangementsAndAnArrangementItsMusicAndKeys() throws Exception {
        SongsScreens.signIn();
        SongActivity song = SongsScreens.openSong(200, "Amazing Grace").get();
        List<String> texts = App.texts(song);
        assertTrue(texts.toString(), texts.containsAll(List.of("Amazing Grace", "John Newton", "Default Arrangement")));

        // the song's files tab adds a file to the song
        App.tapText(song, "All Arrangements");
        filesTab(song, 2);
        App.tapText(song, "Add File");
        assertTrue(App.texts(song).toString(), App.texts(song).contains(song.getString(R.string.add_song_file_options_dialog_title)));
        App.tapText(song, song.getString(R.string.attachment_options_dialog_cancel_text));
        App.tapText(song, "All Arrangements");

        App.tapText(song, "Default Arrangement");
        texts = App.settle(song, 20_000);
        assertTrue(texts.toString(), texts.containsAll(List.of("4:00", "72.0", "4/4", "V1, C, V2", "G-G", ": Default")));

        // the arrangement's files, and a file's actions edit it
        texts = filesTab(song, 3);
        assertTrue(texts.toString(), texts.containsAll(List.of("Default Arrangement Attachments", "Amazing Grace Demo", "Add File", "Lyrics & Chords")));
        ListView list = song.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (App.texts(list.getChildAt(i)).contains("Amazing Grace Demo")) {
                App.tap(list.getChildAt(i).findViewById(R.id.attachment_overflow_button));
            }
        }
        App.idle();
        App.tapText(song, song.getString(R.string.attachment_actions_edit_text));
        assertEquals(FileDetailsActivity.class.getName(),
                shadowOf(song).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // its chord chart opens in the lyrics and chords editor
        App.tapText(song, "Lyrics & Chords");
        App.nextStarted(song, EditLyricsAndChordsActivity.class.getName());

        // a link added to the arrangement goes to the key chosen in the key picker
        App.tapText(song, "Add File");
        App.tapText(song, song.getString(R.string.attachment_options_link_file_text));
        FileDetailsActivity details = App.openStarted(song, FileDetailsActivity.class).get();
        App.tapText(details, "All (no Key selected)");
        AttachToKeySelectionActivity picker = App.openStartedForResult(details, AttachToKeySelectionActivity.class).get();
        App.waitFor("the arrangement's keys", 20_000, () -> picker.findViewById(R.id.key_of_g).isEnabled());
        App.tapText(picker, "G");
        App.returnResult(details, picker);
        assertTrue(App.texts(details).toString(), App.texts(details).contains("G"));
    }

    /** Shows the song's or arrangement's files tab (a tab of icons); returns the screen's texts. */
    private static List<String> filesTab(SongActivity song, int index) {
        App.findView(song.getWindow().getDecorView(), TabLayout.class).getTabAt(index).select();
        return App.settle(song, 10_000);
    }
}
