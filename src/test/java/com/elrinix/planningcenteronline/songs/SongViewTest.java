package com.elrinix.planningcenteronline.songs;

import static org.junit.Assert.assertTrue;

import com.elrinix.planningcenteronline.App;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Viewing a song, its arrangements and an arrangement's keys and music details. */
@RunWith(RobolectricTestRunner.class)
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

        App.tapText(song, "Default Arrangement");
        texts = App.settle(song, 20_000);
        assertTrue(texts.toString(), texts.containsAll(List.of("4:00", "72.0", "4/4", "V1, C, V2", "G-G", ": Default")));
    }
}
