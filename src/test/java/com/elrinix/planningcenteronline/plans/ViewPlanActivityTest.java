/*
 * Checks the entry point another app uses to show a plan. A request with organization, service
 * type, plan and person ids, all given as strings, finishes at once and starts the home screen,
 * which opens plan 100 on the Plans tab. A request lacking ids shows a dialog and starts nothing.
 * The server is only started if it is not already running, not reset.
 */
package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Another app asks to show a plan. */
@RunWith(RobolectricTestRunner.class)
public class ViewPlanActivityTest {

    @Before
    public void startServer() {
        StubServerProcess.ensureRunning();
    }

    private static Intent request() {
        return new Intent(RuntimeEnvironment.getApplication(), ViewPlanActivity.class)
                .putExtra("source_application_name", "Music Stand");
    }

    @Test
    public void opensThePlanOnThePlansTab() throws Exception {
        App.openSignedIn();
        // This request sets id_values_are_strings and passes every id as a String; the other test
        // passes int ids and leaves the flag out.
        Intent ids = request().putExtra("id_values_are_strings", true).putExtra("organization_account_center_id", "1")
                .putExtra("service_type_id", "20").putExtra("plan_id", "100").putExtra("person_account_center_id", "1");
        ActivityController<ViewPlanActivity> view = App.open(ViewPlanActivity.class, ids);
        // The screen finishes as soon as it has handed the request on; openStarted brings up the
        // home screen it started.
        assertTrue(view.get().isFinishing());

        ActivityController<PlanningCenterOnlineActivity> home = App.openStarted(view.get(), PlanningCenterOnlineActivity.class);
        List<String> texts = App.settle(home.get(), 15_000);
        App.print("Plan from another app", home.get());
        assertTrue(texts.toString(), texts.contains("Dec 20") && texts.contains("Welcome"));
        // "Dec 20" and "Welcome" come from plan 100, and "Plans*" shows the Plans tab is the
        // selected one.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("[tabs]") && t.contains("Plans*")));
    }

    @Test
    public void aRequestWithoutAllIdsIsTurnedDown() throws Exception {
        App.openSignedIn();
        App.forgetStartedScreens();
        ActivityController<ViewPlanActivity> view = App.open(ViewPlanActivity.class,
                request().putExtra("organization_account_center_id", 1).putExtra("plan_id", 100));
        List<String> texts = App.texts(view.get());
        App.print("Incomplete request", view.get());
        assertTrue(texts.toString(), texts.contains("[dialog]"));
        // Started screens were forgotten before opening, so null means this request started no
        // screen at all.
        assertEquals(null, shadowOf(view.get()).peekNextStartedActivity());
    }
}
