/*
 * Checks how the edit request screen reacts to a request for item 1017 of plan 101 that lacks what
 * it needs: no person id with a user signed in, or a person id with nobody signed in.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.StandAloneLoginActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The rules of another app's request to edit a plan item: what it needs before the item opens. */
@RunWith(RobolectricTestRunner.class)
public class EditPlanItemRequestTest {

    @Before
    public void startServer() {
        // Only makes sure the server runs; no test here resets its data.
        StubServerProcess.ensureRunning();
    }

    @After
    public void close() {
        // Closing every screen after each test keeps one test's screens out of the next test's
        // checks.
        App.closeAll();
    }

    private static Intent request() {
        // The base request has no person_account_center_id and no permissions; each test adds what
        // it needs.
        return new Intent(RuntimeEnvironment.getApplication(), EditPlanItemActivity.class)
                .putExtra("organization_account_center_id", 1).putExtra("service_type_id", 20).putExtra("plan_id", 101)
                .putExtra("plan_item_id", 1017).putExtra("source_application_name", "Music Stand");
    }

    @Test
    public void aRequestWithoutThePersonIsTurnedDown() throws Exception {
        App.openSignedIn();
        App.forgetStartedScreens();
        ActivityController<EditPlanItemActivity> edit = App.open(EditPlanItemActivity.class, request());
        List<String> texts = App.texts(edit.get());
        App.print("Incomplete request", edit.get());
        // The test expects a dialog that names the requesting app, and no screen started by the
        // request.
        assertTrue(texts.toString(), texts.contains("[dialog]") && texts.stream().anyMatch(t -> t.contains("Music Stand")));
        assertTrue(org.robolectric.Shadows.shadowOf(edit.get()).peekNextStartedActivity() == null);
    }

    @Test
    public void aSignedOutUserSignsInFirst() {
        ActivityController<EditPlanItemActivity> edit = App.open(EditPlanItemActivity.class,
                request().putExtra("person_account_center_id", 1));
        // With a person id but no sign-in, the next screen started must be the login screen.
        App.nextStarted(edit.get(), StandAloneLoginActivity.class.getName());
    }
}
