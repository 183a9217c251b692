package com.elrinix.pco.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.elrinix.pco.authorization.oauth20.StubSignIn;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The offline local store (PCOContentProvider and the data helpers over it). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Organization id passed to every save, count and page call, so all of the tests' rows share
     * one organization.
     */
    private static final int ORG = 1;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SongsDataHelper songs = SongsDataHelperFactory.getInstance().getSongsDataHelper();

    @Before
    public void startServer() {
        StubServerProcess.ensureRunning();
    }

    /**
     * Maps a page of songs to its titles in page order, so a page can be compared with one list
     * literal.
     */
    private static List<String> titles(List<Song> page) {
        List<String> out = new ArrayList<>();
        for (Song song : page) {
            out.add(song.getTitle());
        }
        return out;
    }

    /**
     * Builds a song with only an id and a title; the id is what a second save matches rows on.
     */
    private static Song song(int id, String title) {
        Song song = new Song();
        song.setId(id);
        song.setTitle(title);
        return song;
    }

    @Test
    public void songsLoadedFromTheServerAreKeptAndReadBackPageByPage() throws Exception {
        StubSignIn.signIn();
        RepositoryFactory.getInstance().getSongsRepository().loadSongs(true, ORG, true, context);
        // The load runs in the background, so the loop below polls for up to 30 seconds before
        // failing.
        long end = System.currentTimeMillis() + 30_000;
        // the load's status row is updated and deleted through its row URI once the songs are saved
        while (songs.getSongsCount(ORG, context) < 3
                || SharedDataHelperFactory.getInstance().getResourcesDataHelper().getResourceStatuses("filtered_songs", 0, context) != null) {
            if (System.currentTimeMillis() > end) {
                fail("the songs were not stored, or the load's status row was left behind");
            }
            // Posted work and resolver callbacks on the main looper run only when it is idled;
            // without this the stored state may never change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A page is an offset and a size: offset 0 with size 2 gives the first two songs, and
        // offset 2 gives the remaining third.
        assertEquals(Arrays.asList("Amazing Grace", "Be Thou My Vision"), titles(songs.getSongsPage(ORG, 0, 2, context)));
        assertEquals(Arrays.asList("How Great Thou Art"), titles(songs.getSongsPage(ORG, 2, 2, context)));
        assertEquals("Amazing Grace", songs.getSong(200, context, false).getTitle());
    }

    @Test
    public void aNewFirstPageReplacesTheListAndTellsTheFilteredViewsReaders() {
        boolean[] notified = {false};
        // The observer is registered before the save so the change notification is not missed.
        context.getContentResolver().registerContentObserver(PCOContentProvider.SongsWithFiltering.CONTENT_URI, false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        notified[0] = true;
                    }
                });
        SongsFilter filter = SongsFilter.createNewSongsFilter();
        songs.saveSongs(Arrays.asList(song(1, "Old"), song(2, "Kept")), filter, ORG, true, true,
                OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper(), context);
        // The notification is posted to the main looper's handler, so the looper is idled before
        // the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the songs view's readers were not told", notified[0]);
        assertEquals(2, songs.getSongsCount(ORG, context));

        // saved again as a first page: upserted, not duplicated; what is not in it drops out
        songs.saveSongs(Arrays.asList(song(2, "Kept, renamed"), song(3, "New")), filter, ORG, true, true,
                OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper(), context);
        // With the fourth argument true the save acts as a first page: id 1 is dropped, id 2 is
        // renamed and id 3 is added, leaving two rows.
        assertEquals(Arrays.asList("Kept, renamed", "New"), titles(songs.getSongsPage(ORG, 0, 10, context)));

        // a later page adds to the list
        songs.saveSongs(Arrays.asList(song(4, "Zion")), filter, ORG, false, true,
                OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper(), context);
        // With the fourth argument false, id 4 is appended to ids 2 and 3, so the count is 3.
        assertEquals(3, songs.getSongsCount(ORG, context));
    }
}
