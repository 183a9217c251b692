package com.elrinix.planningcenteronline.songs.arrangements.keys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
        App.settle(song.get(), 10_000);
        return song;
    }

    @Test
    public void aKeyWithAPickedStartingKeyIsAddedToTheArrangement() {
        ActivityController<SongActivity> song = arrangementOfSong202();
        SongsScreens.tapRow(song.get(), "Add Key");
        ActivityController<AddKeyActivity> add = SongsScreens.openOver(song, AddKeyActivity.class);
        ((EditText) add.get().findViewById(R.id.key_name)).setText("Capo");

        App.tap(add.get(), R.id.start_key);
        App.tapInPopup("D");
        SongsScreens.menu(add.get(), R.id.save);
        App.waitFor("the key to be saved", 20_000, add.get()::isFinishing);
        SongsScreens.back(song, add);

        assertTrue(storedKeys().toString(), storedKeys().contains("D Capo"));
        assertTrue(App.texts(song.get()).toString(), App.texts(song.get()).contains(": Capo"));
    }

    @Test
    public void aKeyIsRenamedAndThenDeletedAfterConfirming() {
        ActivityController<SongActivity> song = arrangementOfSong202();
        App.tapText(song.get(), "G-G");
        ActivityController<EditKeyActivity> edit = SongsScreens.openOver(song, EditKeyActivity.class);
        ((EditText) edit.get().findViewById(R.id.key_name)).setText("Original");
        SongsScreens.menu(edit.get(), R.id.save);
        App.waitFor("the key to be saved", 20_000, edit.get()::isFinishing);
        SongsScreens.back(song, edit);
        assertTrue(storedKeys().toString(), storedKeys().contains("G Original"));
        assertTrue(App.texts(song.get()).toString(), App.texts(song.get()).contains(": Original"));

        App.tapText(song.get(), "G-G");
        edit = SongsScreens.openOver(song, EditKeyActivity.class);
        SongsScreens.menu(edit.get(), R.id.delete);
        App.tapText(edit.get(), "Delete");
        App.waitFor("the key to be deleted", 20_000, edit.get()::isFinishing);
        SongsScreens.back(song, edit);
        assertFalse(storedKeys().toString(), storedKeys().contains("G Original"));
        assertFalse(App.texts(song.get()).contains(": Original"));
    }
}
