/*
 * Tests SignupSheetsActivity against a stub server that is reset, with the user signed in, before
 * every test. openSheets opens the sheets for the "Sunday Morning" service type and waits until
 * the Guitar sheet has loaded. check finds a position's text anywhere in the view tree, climbs to
 * its RecyclerView row and taps that row's selected view; the sign_up menu item then submits. The
 * tests cover: a successful sign-up, seen on the plan and in My Schedule; a refused sheet that
 * keeps the screen open with its error; and a sheet whose conflict count is shown.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Signing up for open positions (signup sheets). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a phone tall enough to show every sheet
public class SignupSheetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        // Only the sign-in matters here; the organization id it returns is not needed by these
        // screens.
        PlanTestSupport.signInAndOpenPlan();
    }

    /** What My Schedule opens for the person's available signups of a service type. */
    private ActivityController<SignupSheetsActivity> openSheets() {
        ActivityController<SignupSheetsActivity> screen = App.open(SignupSheetsActivity.class,
                SignupSheetsActivity.createIntent(context, 1, PlanTestSupport.SERVICE_TYPE_ID, "Sunday Morning"));
        // Waiting on Guitar makes sure the list has loaded before any row is checked.
        PlanTestSupport.waitForText(screen.get(), "Guitar");
        return screen;
    }

    /** Ticks the sheet whose row shows the position, as a finger would. */
    private static void check(ActivityController<SignupSheetsActivity> screen, String position) {
        // Searched from the decor view, so any sheet laid out on the tall screen can be found.
        TextView shown = positionText(screen.get().getWindow().getDecorView(), position);
        assertTrue("no sheet for " + position, shown != null);
        View row = shown;
        // Climbs until the view's parent is the RecyclerView, which leaves row as the list item
        // holding the text.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        // Looked up inside that row, so the tap lands on the check box of the sheet that shows the
        // position.
        App.tap(row.findViewById(R.id.selected));
    }

    private static TextView positionText(View view, String position) {
        // A match needs the position id, a TextView and the exact text; contentEquals compares the
        // characters whatever CharSequence type the view holds.
        if (view.getId() == R.id.position && view instanceof TextView && position.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth-first over the children in order; the first match is returned, and null when the
        // whole subtree has none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = positionText(((ViewGroup) view).getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aCheckedSheetIsSignedUpFor() throws Exception {
        ActivityController<SignupSheetsActivity> screen = openSheets();
        check(screen, "Guitar");
        shadowOf(screen.get()).clickMenuItem(R.id.sign_up);
        PlanTestSupport.waitForFinish(screen.get());
        // the signed-up person is on the plan now
        assertTrue(ApiFactory.getInstance().getPlansApi().fetchTeamMembers(context, PlanTestSupport.SERVICE_TYPE_ID, 100)
                .stream().anyMatch(p -> p.getPersonId() == 1 && "Guitar".equals(p.getPosition())));
        // and My Schedule shows the position
        PlanTestSupport.waitForText(App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get(), "Guitar  Band");
        App.closeAll();
    }

    @Test
    public void aSheetThatCannotBeTakenShowsTheErrorAndTheSheetsStay() throws Exception {
        ActivityController<SignupSheetsActivity> screen = openSheets();
        // Drums is the sheet the server refuses, as the test name says.
        check(screen, "Drums");
        shadowOf(screen.get()).clickMenuItem(R.id.sign_up);
        PlanTestSupport.waitForText(screen.get(), context.getString(R.string.signup_sheets_accept_error_title));
        // After the error, the screen must not finish and the other sheets must still be listed.
        assertFalse(screen.get().isFinishing());
        assertTrue(App.texts(screen.get()).contains("Guitar"));
    }

    @Test
    public void aSheetWithAConflictShowsItsCount() throws Exception {
        // the Christmas Eve Guitar sheet's time clashes with one of the person's own dates
        PlanTestSupport.waitForText(openSheets().get(), String.format(context.getString(R.string.signup_sheets_view_conflicts_text_single), 1));
    }
}
