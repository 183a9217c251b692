/*
 * Covers the edit-arrangement screen opened from a song: renaming and changing the BPM, refusing a
 * blank name, keeping a meter choice through recreation, and deleting with its confirm, cancel and
 * in-use cases. editArrangement waits for the arrangement's name, taps it, lets the song screen
 * settle and only then presses edit, so the arrangement must be listed before its editor can open.
 * Each outcome is checked both on screen and against the server through stored. The song and
 * arrangement ids name records the tests expect the server to hold, except for the one created in
 * the delete test.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.songs.SongActivity;
import com.elrinix.planningcenteronline.songs.SongsScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Editing and deleting an arrangement from the song screen. */
@RunWith(RobolectricTestRunner.class)
public class EditArrangementTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        SongsScreens.signIn();
    }

    /**
     * The order is required: the edit menu item is pressed only after the name shows, is tapped,
     * and the screen has settled for up to 10 seconds.
     */
    private ActivityController<EditArrangementActivity> editArrangement(ActivityController<SongActivity> song, String name) {
        SongsScreens.waitForText(song.get(), name);
        App.tapText(song.get(), name);
        App.settle(song.get(), 10_000);
        SongsScreens.menu(song.get(), R.id.edit);
        return SongsScreens.openOver(song, EditArrangementActivity.class);
    }

    /**
     * Reads from the API, not the screen, so assertions see what was saved. The delete test
     * expects null once the arrangement is gone. The two flags are passed as given.
     */
    private Arrangement stored(int songId, int arrangementId) {
        return ApiFactory.getInstance().getSongsApi().getArrangement(context, songId, arrangementId, false, true);
    }

    @Test
    public void aNewNameAndBpmAreSavedAndShownButABlankNameIsRefused() {
        ActivityController<SongActivity> song = SongsScreens.openSong(201, "How Great Thou Art");
        ActivityController<EditArrangementActivity> edit = editArrangement(song, "Default Arrangement");
        EditArrangementActivity screen = edit.get();
        // The starting BPM shows as 72.0, a float with one decimal. The 80 typed later comes back
        // as 80.0 in the same way.
        assertEquals("72.0", ((EditText) screen.findViewById(R.id.arrangement_bpm)).getText().toString());

        ((EditText) screen.findViewById(R.id.arrangement_name)).setText("");
        // With an empty name, save shows Arrangement Name Required, keeps the screen open and
        // leaves the stored name unchanged. OK dismisses the message before the second try.
        SongsScreens.menu(screen, R.id.save);
        assertTrue(App.texts(screen).toString(), App.texts(screen).contains("Arrangement Name Required"));
        assertFalse(screen.isFinishing());
        assertEquals("Default Arrangement", stored(201, 211).getName());
        App.tapText(screen, "OK");

        ((EditText) screen.findViewById(R.id.arrangement_name)).setText("Standard");
        ((EditText) screen.findViewById(R.id.arrangement_bpm)).setText("80");
        SongsScreens.menu(screen, R.id.save);
        // The save completes after the tap, so the test waits up to 20 seconds for the editor to
        // finish before it reads the server.
        App.waitFor("the editor to close after saving", 20_000, screen::isFinishing);
        SongsScreens.back(song, edit);

        assertEquals("Standard", stored(201, 211).getName());
        // 0.01 is the tolerance for comparing the float BPM.
        assertEquals(80f, stored(201, 211).getBpm(), 0.01f);
        List<String> texts = App.texts(song.get());
        assertTrue(texts.toString(), texts.containsAll(List.of("Standard", "80.0")));
    }

    @Test
    public void aMeterPickedBeforeTheScreenTurnsIsTheOneSaved() {
        ActivityController<SongActivity> song = SongsScreens.openSong(201, "How Great Thou Art");
        ActivityController<EditArrangementActivity> edit = editArrangement(song, "Default Arrangement");
        App.tap(edit.get(), R.id.arrangement_meter_selection);
        App.tapInPopup("6/8");

        // recreate restarts the activity as a configuration change would. The 6/8 picked above
        // must therefore come back from saved state to be shown and then saved.
        edit.recreate();
        assertTrue(App.texts(edit.get()).toString(), App.texts(edit.get()).contains("6/8"));
        SongsScreens.menu(edit.get(), R.id.save);
        App.waitFor("the editor to close after saving", 20_000, edit.get()::isFinishing);
        assertEquals("6/8", stored(201, 211).getMeter());
    }

    @Test
    public void anArrangementIsDeletedOnlyAfterConfirming() {
        // Acoustic is first created on song 202 through the API, with empty lists for the last two
        // arguments, so this test deletes an arrangement of its own. Its id is taken from the
        // response.
        Arrangement extra = new Arrangement();
        extra.setSongId(202);
        extra.setName("Acoustic");
        Arrangement created = (Arrangement) ApiFactory.getInstance().getSongsApi()
                .saveArrangement(context, extra, new ArrayList<>(), new ArrayList<>()).responseData;

        ActivityController<SongActivity> song = SongsScreens.openSong(202, "Be Thou My Vision");
        ActivityController<EditArrangementActivity> edit = editArrangement(song, "Acoustic");
        SongsScreens.menu(edit.get(), R.id.delete);
        assertTrue(App.texts(edit.get()).contains("Are you sure you want to delete this arrangement?"));
        // Cancel must leave the arrangement stored. The delete menu is then opened again for the
        // confirmed delete.
        App.tapText(edit.get(), "Cancel");
        assertEquals("Acoustic", stored(202, created.getId()).getName());

        SongsScreens.menu(edit.get(), R.id.delete);
        App.tapText(edit.get(), "Delete");
        App.waitFor("the editor to close after deleting", 20_000, edit.get()::isFinishing);
        SongsScreens.back(song, edit);
        // A deleted arrangement reads back as null, and its name is gone from the song screen.
        assertNull(stored(202, created.getId()));
        assertFalse(App.texts(song.get()).contains("Acoustic"));
    }

    @Test
    public void anArrangementUsedInAPlanIsKeptAndTheScreenSaysSo() {
        // Arrangement 210 of song 200 is expected to be in use. Delete is refused with Arrangement
        // In Use, the editor stays open, and the stored name is unchanged.
        ActivityController<SongActivity> song = SongsScreens.openSong(200, "Amazing Grace");
        ActivityController<EditArrangementActivity> edit = editArrangement(song, "Default Arrangement");
        SongsScreens.menu(edit.get(), R.id.delete);
        App.tapText(edit.get(), "Delete");
        SongsScreens.waitForText(edit.get(), "Arrangement In Use");
        assertFalse(edit.get().isFinishing());
        assertEquals("Default Arrangement", stored(200, 210).getName());
    }
}
