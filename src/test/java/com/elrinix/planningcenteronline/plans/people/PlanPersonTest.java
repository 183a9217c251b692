/*
 * Covers a plan person's screen and the plan's Teams section against reset server data. Most tests
 * first schedule a person through the plans API and sync the plan metadata, then open that
 * person's screen. They change the status, move the person to another team, remove them, save
 * after a removal made through the API, or check a blockout conflict count. Each outcome is read
 * back from the server through the same plans API. The first test instead walks the Teams section:
 * a team's actions popup and opening a person from the list.
 */
package com.elrinix.planningcenteronline.plans.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanActivity;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.planningcenteronline.plans.people.planperson.PlanPersonActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A plan's teams and a plan person (open from Teams, status, remove). */
@RunWith(RobolectricTestRunner.class)
public class PlanPersonTest {

    /**
     * Application context for intents, strings and API calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One plans API instance serves the setup, the changes made outside the screen, and the
     * checks.
     */
    private final PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    /**
     * Set by the sign-in step; the screens and the metadata sync both take it.
     */
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    /** The intent the plan screen builds for a person of a team (PlanFragment.startPlanPersonActivity). */
    private ActivityController<PlanPersonActivity> openPlanPerson(int planPersonId, String name) {
        Intent intent = new Intent(context, PlanPersonActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID)
                .putExtra("plan_person_id", planPersonId)
                .putExtra("is_multi_day", false);
        ActivityController<PlanPersonActivity> screen = App.open(PlanPersonActivity.class, intent);
        // Waiting for the name shows the screen has loaded the person before any tap.
        PlanTestSupport.waitForText(screen.get(), name);
        return screen;
    }

    /** A person scheduled from another device (Ana Cruz on Tech, Slides), synced as the plan screen syncs its people. */
    private int scheduledElsewhere() {
        // A new plan person with person, team and position set; the server assigns the id returned
        // at the end.
        PlanPerson planPerson = new PlanPerson();
        planPerson.setPersonId(3);
        planPerson.setCategoryId(31);
        planPerson.setPosition("Slides");
        planPerson.setNotes("");
        // The save's responseData is cast to PlanPerson to read the new id.
        PlanPerson created = (PlanPerson) plansApi.savePlanPerson(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, planPerson).responseData;
        // The metadata sync follows the save so that the screen opened next can find the new
        // person.
        ApiFactory.getInstance().getServiceHelper().fetchPlanMetadata(context, PlanTestSupport.PLAN_ID, PlanTestSupport.SERVICE_TYPE_ID, organizationId, true);
        return created.getId();
    }

    @Test
    public void aPersonOfATeamOpensFromTheTeamsSection() throws Exception {
        PlanActivity plan = App.open(PlanActivity.class, new Intent(context, PlanActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID)).get();
        PlanTestSupport.waitForText(plan, "Teams");
        App.tapText(plan, "Teams");
        PlanTestSupport.waitForText(plan, "Sam Lee");
        App.print("Teams", plan);
        // the first team (Tech): its position and person
        assertTrue(App.texts(plan).toString(), App.texts(plan).containsAll(List.of("Tech", "Sound", "Sam Lee")));

        // a team's actions button opens the team's actions, not the add menu
        App.tap(plan, R.id.plan_person_category_positions_actions_button);
        // Robolectric keeps the latest popup window on the application's shadow, and here that is
        // the one the button opened.
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions != null && actions.isShowing() && App.texts(actions.getContentView()).contains("Message Team"));
        // The hidden floating action menu shows the tap reached the team's button.
        assertFalse(plan.findViewById(R.id.plan_people_floating_action_menu_container).isShown());
        actions.dismiss();

        // Cleared so that openStarted finds the person screen started by the tap below.
        App.forgetStartedScreens();
        App.tapText(plan, "Sam Lee");
        App.openStarted(plan, PlanPersonActivity.class);
    }

    @Test
    public void aChangedStatusIsSaved() throws Exception {
        int id = scheduledElsewhere();
        ActivityController<PlanPersonActivity> screen = openPlanPerson(id, "Ana Cruz");
        App.tapText(screen.get(), "Declined");
        shadowOf(screen.get()).clickMenuItem(R.id.save);
        PlanTestSupport.waitForFinish(screen.get());
        // The server stores a declined status as "D".
        assertEquals("D", plansApi.fetchPlanPerson(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, id).getStatus());
    }

    @Test
    public void aPersonMovedToAnotherTeamTakesThatTeamsDefaults() throws Exception {
        int id = scheduledElsewhere();
        ActivityController<PlanPersonActivity> screen = openPlanPerson(id, "Ana Cruz");
        App.tap(screen.get(), R.id.category_selection_container);
        // The team list lives in a popup; its ListView comes from the content view, and its rows
        // may load after the popup opens.
        ListView teams = App.findView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        App.waitFor("the teams", 15_000, () -> App.texts(teams).contains("Band"));
        // Only rows present as children are searched, and each one showing Band has its category
        // container tapped.
        for (int i = 0; i < teams.getChildCount(); i++) {
            if (App.texts(teams.getChildAt(i)).contains("Band")) {
                App.tap(teams.getChildAt(i).findViewById(R.id.category_container));
            }
        }
        // the Band's defaults: confirmed, no prepare notification
        App.waitFor("the team's default status", 15_000, () -> screen.get().findViewById(R.id.confirmed_button).isSelected());
        shadowOf(screen.get()).clickMenuItem(R.id.save);
        PlanTestSupport.waitForFinish(screen.get());
        // The moved person is found by person 3 and team 30 rather than by id; findFirst().get()
        // throws if no such member exists.
        PlanPerson moved = plansApi.fetchTeamMembers(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID)
                .stream().filter(p -> p.getPersonId() == 3 && p.getCategoryId() == 30).findFirst().get();
        // "C" is the confirmed status, and prepare notification must be off.
        assertEquals("C", moved.getStatus());
        assertFalse(moved.isPrepareNotification());
    }

    @Test
    public void aRemovedPersonLeavesThePlan() throws Exception {
        int id = scheduledElsewhere();
        ActivityController<PlanPersonActivity> screen = openPlanPerson(id, "Ana Cruz");
        shadowOf(screen.get()).clickMenuItem(R.id.delete);
        App.idle();
        // Confirms the delete dialog.
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        PlanTestSupport.waitForFinish(screen.get());
        // No team member with the scheduled id may remain.
        assertFalse(plansApi.fetchTeamMembers(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID)
                .stream().anyMatch(p -> p.getId() == id));
    }

    @Test
    public void aPersonRemovedMeanwhileCannotBeSavedAndTheScreenSaysSo() throws Exception {
        int id = scheduledElsewhere();
        ActivityController<PlanPersonActivity> screen = openPlanPerson(id, "Ana Cruz");
        // removed on another device while this screen is open
        plansApi.deletePlanPerson(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, id);
        App.tapText(screen.get(), "Declined");
        shadowOf(screen.get()).clickMenuItem(R.id.save);
        // Matched on the failure message's prefix, and the screen must stay open.
        App.waitFor("the failure", 30_000, () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.plan_person_save_failure_message)));
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aBlockedOutPersonsConflictIsCounted() throws Exception {
        // Ana Cruz blocks out the plan's date
        AvailabilityConflict away = new AvailabilityConflict();
        // The blockout spans the whole of the plan's day in UTC and does not repeat.
        away.setStartsAt("2026-12-24T00:00:00Z");
        away.setEndsAt("2026-12-25T00:00:00Z");
        away.setReason("Christmas Eve");
        away.setRepeatFrequency("no_repeat");
        // The blockout is created for person 3 before scheduling, so the conflict exists when the
        // screen loads.
        assertTrue(ApiUtils.getInstance().isSuccessCode(ApiFactory.getInstance().getPeopleApi().createBlockout(context, away, 3)));
        int id = scheduledElsewhere();
        ActivityController<PlanPersonActivity> screen = openPlanPerson(id, "Ana Cruz");
        App.waitFor("the blockout conflict", 30_000, () -> {
            TextView count = screen.get().findViewById(R.id.blockout_dates_conflict_count);
            // The count view must be shown and read exactly "1", for the single blockout.
            return count != null && count.isShown() && "1".contentEquals(count.getText());
        });
    }
}
