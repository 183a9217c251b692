/*
 * Tests an arrangement's section-sequence editor, a Compose screen driven through ComposeScreen
 * helpers by its visible text. open builds the screen from createIntent with the ids as strings
 * and waits until section V2 shows, so each test starts with the sequence loaded. One test deletes
 * a section, saves, and checks the stored sequence string. The other deletes without saving and
 * checks that back asks first, that Keep Editing stays, and that Discard leaves the stored
 * sequence as it was.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.songs.ComposeScreen;
import com.elrinix.planningcenteronline.songs.SongsScreens;
import com.elrinix.planningcenteronline.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Editing an arrangement's section sequence (the Compose editor over the KMP view model). */
@RunWith(RobolectricTestRunner.class)
public class SongSequenceEditorTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        SongsScreens.signIn();
    }

    private SongSequenceEditorActivity open(int songId, int arrangementId) {
        // nothing in the app opens the editor: it is opened with the intent its createIntent builds
        SongSequenceEditorActivity activity = App.open(SongSequenceEditorActivity.class,
                SongSequenceEditorActivity.Companion.createIntent(context, "" + songId, "" + arrangementId)).get();
        // Waiting for V2 means the sequence has loaded before any row is read or tapped; both
        // arrangements used here are expected to hold V1, C and V2.
        ComposeScreen.waitForText(activity, "V2");
        return activity;
    }

    private String storedSequence(int songId, int arrangementId) {
        // The sequence is stored as a single comma-separated string, such as "V1, C, V2".
        return ApiFactory.getInstance().getSongsApi().getArrangement(context, songId, arrangementId, false, true).getSequence();
    }

    @Test
    public void aDeletedSectionIsGoneFromTheSavedSequence() {
        SongSequenceEditorActivity activity = open(201, 211);
        List<String> rows = ComposeScreen.texts(activity);
        // retainAll keeps only the section labels, in screen order, so the list comparison also
        // checks their order.
        rows.retainAll(Arrays.asList("V1", "C", "V2"));
        assertEquals(Arrays.asList("V1", "C", "V2"), rows);

        ComposeScreen.tap(activity, "C");          // the row opens the section editor
        ComposeScreen.waitForText(activity, "Edit C");
        ComposeScreen.tap(activity, "Delete");
        ComposeScreen.tap(activity, "Save");       // the top bar's save icon
        ComposeScreen.waitFor("the editor to close after saving", activity::isFinishing);

        // Deleting C from V1, C, V2 leaves "V1, V2" on the server.
        assertEquals("V1, V2", storedSequence(201, 211));
    }

    @Test
    public void leavingWithUnsavedEditsAsksFirstAndDiscardingKeepsTheStoredSequence() {
        SongSequenceEditorActivity activity = open(202, 212);
        ComposeScreen.tap(activity, "V1");
        ComposeScreen.waitForText(activity, "Edit V1");
        ComposeScreen.tap(activity, "Delete");

        // Back goes through the dispatcher. With unsaved edits it shows Discard Changes? instead
        // of finishing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ComposeScreen.waitForText(activity, "Discard Changes?");
        assertFalse(activity.isFinishing());
        ComposeScreen.tap(activity, "Keep Editing");
        // Keep Editing only closes the dialog. The edit remains, so the next back asks again.
        assertFalse(ComposeScreen.texts(activity).contains("Discard Changes?"));

        activity.getOnBackPressedDispatcher().onBackPressed();
        ComposeScreen.waitForText(activity, "Discard Changes?");
        ComposeScreen.tap(activity, "Discard");
        // Discard finishes the screen at once, and nothing was saved, so the stored sequence is
        // still V1, C, V2.
        assertTrue(activity.isFinishing());
        assertEquals("V1, C, V2", storedSequence(202, 212));
    }
}
