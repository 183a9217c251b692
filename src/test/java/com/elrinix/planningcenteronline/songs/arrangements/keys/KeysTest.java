/*
 * Exercises the keys of arrangement 212 on song 202: adding a key with a picked starting key, a
 * save made while offline, and renaming then deleting an existing key. Every test starts from
 * arrangementOfSong202, which opens the song and selects its Default Arrangement, and
 * addKeyCapoInD fills in the add form. Results are read back through storedKeys, which formats
 * each key as its starting key, a space and its name. They are also read from the song screen,
 * whose texts are expected to hold the name after a colon.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.songs.Key;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Adding, editing and deleting an arrangement's key. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        SongsScreens.signIn();
    }

    /**
     * Builds strings such as "D Capo" from the starting key D and the name Capo, so one contains
     * check covers both fields.
     */
    private List<String> storedKeys() {
        List<String> out = new ArrayList<>();
        for (Key key : ApiFactory.getInstance().getSongsApi().getKeys(context, 202, 212, false)) {
            out.add(key.getStarting() + " " + key.getName());
        }
        return out;
    }

    private ActivityController<SongActivity> arrangementOfSong202() {
        ActivityController<SongActivity> song = SongsScreens.openSong(202, "Be Thou My Vision");
        SongsScreens.waitForText(song.get(), "Default Arrangement");
        App.tapText(song.get(), "Default Arrangement");
        // The settle of up to 10 seconds after the tap comes before any test looks for Add Key or
        // a key row.
        App.settle(song.get(), 10_000);
        return song;
    }

    /** The add key form over the arrangement, filled in with the name Capo and the starting key D. */
    private static ActivityController<AddKeyActivity> addKeyCapoInD(ActivityController<SongActivity> song) {
        SongsScreens.tapRow(song.get(), "Add Key");
        ActivityController<AddKeyActivity> add = SongsScreens.openOver(song, AddKeyActivity.class);
        ((EditText) add.get().findViewById(R.id.key_name)).setText("Capo");
        // The starting key is picked from the popup that the start_key view opens, not typed.
        App.tap(add.get(), R.id.start_key);
        App.tapInPopup("D");
        return add;
    }

    @Test
    public void aKeyWithAPickedStartingKeyIsAddedToTheArrangement() {
        ActivityController<SongActivity> song = arrangementOfSong202();
        ActivityController<AddKeyActivity> add = addKeyCapoInD(song);
        SongsScreens.menu(add.get(), R.id.save);
        App.waitFor("the key to be saved", 20_000, add.get()::isFinishing);
        SongsScreens.back(song, add);

        // A saved key shows as "D Capo" in the API and as ": Capo" on the song screen.
        assertTrue(storedKeys().toString(), storedKeys().contains("D Capo"));
        assertTrue(App.texts(song.get()).toString(), App.texts(song.get()).contains(": Capo"));
    }

    @Test
    public void aKeyThatCannotBeSavedLeavesTheFormReadyToSaveAgain() {
        ActivityController<AddKeyActivity> add = addKeyCapoInD(arrangementOfSong202());
        // the device is offline, so the save gets no answer
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SongsScreens.menu(add.get(), R.id.save);
        // Waits up to 20 seconds for a showing dialog. getLatestDialog is null until a dialog
        // exists, hence the null check.
        App.waitFor("the save to fail", 20_000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        App.settle(add.get(), 2_000);

        assertFalse(add.get().isFinishing());
        // After the failure the screen must stay open and the running overlay must be GONE again,
        // so the form can be used once more, which the second save relies on.
        assertEquals(View.GONE, add.get().findViewById(R.id.running_add_edit_key_overlay).getVisibility());
        SongsScreens.menu(add.get(), R.id.save); // the save is offered again
    }

    @Test
    public void aKeyIsRenamedAndThenDeletedAfterConfirming() {
        ActivityController<SongActivity> song = arrangementOfSong202();
        // G-G is the text of the existing key's row on the song screen, and tapping it opens the
        // key editor.
        App.tapText(song.get(), "G-G");
        ActivityController<EditKeyActivity> edit = SongsScreens.openOver(song, EditKeyActivity.class);
        ((EditText) edit.get().findViewById(R.id.key_name)).setText("Original");
        SongsScreens.menu(edit.get(), R.id.save);
        App.waitFor("the key to be saved", 20_000, edit.get()::isFinishing);
        SongsScreens.back(song, edit);
        // The rename keeps the starting key G, so the stored string becomes "G Original".
        assertTrue(storedKeys().toString(), storedKeys().contains("G Original"));
        assertTrue(App.texts(song.get()).toString(), App.texts(song.get()).contains(": Original"));

        App.tapText(song.get(), "G-G");
        edit = SongsScreens.openOver(song, EditKeyActivity.class);
        SongsScreens.menu(edit.get(), R.id.delete);
        // Delete in the confirmation dialog removes the key. Both the stored list and the screen
        // must then lack Original.
        App.tapText(edit.get(), "Delete");
        App.waitFor("the key to be deleted", 20_000, edit.get()::isFinishing);
        SongsScreens.back(song, edit);
        assertFalse(storedKeys().toString(), storedKeys().contains("G Original"));
        assertFalse(App.texts(song.get()).contains(": Original"));
    }
}
