/*
 * Drives the plan note screen against reset server data, with a signed-in user and an open plan,
 * then checks what the server stores. One test adds a note through the screen's editor dialog and
 * saves it. The other creates and syncs a note, deletes it through one screen, then saves the copy
 * read before the delete in a second screen and expects a failure toast while that screen stays
 * open. storedNotes reads the server and syncedNote reads the app's local note store, so each
 * check shows which side it relies on.
 */
package com.elrinix.planningcenteronline.plans.notes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Plan notes. */
@RunWith(RobolectricTestRunner.class)
public class PlanNotesTest {

    /**
     * Application context shared by the API calls and the local note store reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the sign-in step; the sync call in the deletion test needs it.
     */
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        // Resetting before sign-in gives each test the server's starting data, so a note created
        // by one test is not seen by the next.
        StubServerProcess.reset();
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    @Test
    public void aNewNoteIsSavedToThePlanUnderTheFirstCategory() throws Exception {
        // what the notes section sends when "add" is tapped (PlanNotesFragment -> PlanFragment)
        PlanNote note = new PlanNote();
        note.setPlanId(PlanTestSupport.PLAN_ID);
        note.setNote("");
        // The last argument is true here, where the note has no id yet; openNote passes false for
        // synced notes.
        ActivityController<PlanNoteActivity> screen = App.open(PlanNoteActivity.class, PlanNoteActivity.createIntent(
                RuntimeEnvironment.getApplication(), PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, note, true));
        // The category label appearing shows the screen has loaded the service type's note
        // categories, although the note itself carries no category.
        PlanTestSupport.waitForText(screen.get(), "Band notes");

        App.tap(screen.get(), R.id.plan_note_content);
        // The editor is a dialog with its own field under the plan_note_content id, separate from
        // the view tapped on the screen.
        androidx.appcompat.app.AlertDialog editor = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.plan_note_content)).setText("Bring capos");
        App.tap(editor.getButton(DialogInterface.BUTTON_POSITIVE));
        // Idling lets the dialog's result reach the screen before the screen's texts are read.
        App.idle();
        assertTrue(App.texts(screen.get()).toString(), App.texts(screen.get()).contains("Bring capos"));

        // The test expects the save to finish the screen before it reads the server.
        shadowOf(screen.get()).clickMenuItem(R.id.save);
        PlanTestSupport.waitForFinish(screen.get());

        // the note went to the first of the service type's note categories ("Band notes", id 40)
        assertTrue(storedNotes().stream().anyMatch(n -> "Bring capos".equals(n.getNote()) && n.getCategoryId() == 40));
    }

    @Test
    public void aDeletedNoteIsGoneAndSavingAStaleCopyOfItShowsTheFailure() throws Exception {
        // a note added on another device, synced as the plan screen syncs notes
        PlanNote added = new PlanNote();
        added.setPlanId(PlanTestSupport.PLAN_ID);
        added.setCategoryId(40);
        added.setNote("Check the mics");
        // Created through the API rather than the screen, so the app's local store learns of the
        // note only from the sync call that follows.
        ApiFactory.getInstance().getPlansApi().createPlanNote(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, added);
        ApiFactory.getInstance().getServiceHelper().fetchPlanNotes(context, PlanTestSupport.PLAN_ID, PlanTestSupport.SERVICE_TYPE_ID, organizationId, true);
        // Read before the delete, this object keeps the note's id after the server drops it, which
        // is what makes the later save stale.
        PlanNote staleCopy = syncedNote("Check the mics");

        // The first screen is opened from a fresh read of the synced note, while staleCopy is kept
        // aside for the second screen.
        ActivityController<PlanNoteActivity> first = openNote(syncedNote("Check the mics"));
        PlanTestSupport.waitForText(first.get(), "Check the mics");
        shadowOf(first.get()).clickMenuItem(R.id.delete);
        App.idle();
        // The delete asks for confirmation, and the positive button gives it.
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        PlanTestSupport.waitForFinish(first.get());
        // Matched by the stale copy's id, which is the deleted note's id.
        assertFalse(storedNotes().stream().anyMatch(n -> n.getId() == staleCopy.getId()));
        // Destroying the first screen leaves the second as the only open note screen when the
        // stale save is tried.
        first.pause().stop().destroy();

        // the copy from before the delete (still open on another screen): saving it fails and says so,
        // and the screen stays
        ActivityController<PlanNoteActivity> second = openNote(staleCopy);
        shadowOf(second.get()).clickMenuItem(R.id.save);
        // Only the toast's prefix is compared, so text the app adds after the failure message does
        // not break the check.
        App.waitFor("the failure", 30_000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(second.get().getString(R.string.plan_note_save_failure_message)));
        // After the failed save the screen must stay open and its processing indicator must not be
        // left visible.
        assertFalse(second.get().isFinishing());
        assertNotEquals("still shown as saving", View.VISIBLE,
                second.get().findViewById(R.id.running_plan_note_processing_indicator).getVisibility());
    }

    private List<PlanNote> storedNotes() {
        // Reads the plan's notes from the server by service type and plan, not from the app's
        // local store.
        return ApiFactory.getInstance().getPlansApi().fetchPlanNotes(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID);
    }

    /** The note as the notes section hands it to the detail screen (a copy of the synced note). */
    private PlanNote syncedNote(String content) {
        // The local store is polled because the sync may not have stored the note yet;
        // getPlanNotes can return null, hence the null check before streaming.
        PlanNotesDataHelper notes = PlanDataHelperFactory.getInstance().getPlanNotes();
        // (null while the plan has no notes stored)
        App.waitFor("the note \"" + content + "\" in the app", 30_000, () -> notes.getPlanNotes(PlanTestSupport.PLAN_ID, context) != null
                && notes.getPlanNotes(PlanTestSupport.PLAN_ID, context).stream().anyMatch(n -> content.equals(n.getNote())));
        // Once the wait succeeds a note with this content exists, so findFirst().get() returns the
        // first such note.
        return notes.getPlanNotes(PlanTestSupport.PLAN_ID, context).stream().filter(n -> content.equals(n.getNote())).findFirst().get();
    }

    private ActivityController<PlanNoteActivity> openNote(PlanNote note) {
        // Opens an existing note's screen with false as the last argument, unlike the new-note
        // test.
        return App.open(PlanNoteActivity.class, PlanNoteActivity.createIntent(context,
                PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, note, false));
    }
}
