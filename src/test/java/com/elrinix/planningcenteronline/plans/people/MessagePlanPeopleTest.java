package com.elrinix.planningcenteronline.plans.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.planningcenteronline.plans.people.sendmessages.ComposePlanPeopleMessageActivity;
import com.elrinix.planningcenteronline.plans.people.sendmessages.PlanPeopleMessageFilterActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** C13: messaging the people of a plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a phone tall enough to show the whole filter list
public class MessagePlanPeopleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    /** The intent the teams section's "message" builds (PlanPeopleParentFragment -> PlanFragment). */
    private Intent filterIntent() {
        return new Intent(context, PlanPeopleMessageFilterActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID)
                .putExtra("category_ids", "")
                .putExtra("included_time_ids", new ArrayList<Integer>())
                .putExtra("my_teams", false)
                .putExtra("send_message", false);
    }

    @Test
    public void anEmailToThePlansPeopleIsSent() throws Exception {
        ActivityController<PlanPeopleMessageFilterActivity> filter = App.open(PlanPeopleMessageFilterActivity.class, filterIntent());
        App.waitFor("the recipients", 30_000, () -> filter.get().findViewById(R.id.plan_people_message_filter_compose_button).isEnabled()
                && !App.texts(filter.get()).contains("[busy]"));
        App.tap(filter.get(), R.id.plan_people_message_filter_compose_button);
        ActivityController<ComposePlanPeopleMessageActivity> compose =
                App.openStartedForResult(filter.get(), ComposePlanPeopleMessageActivity.class);

        // the subject comes prepared ("<plan date> Request"); without one the app asks for it
        EditText subject = compose.get().findViewById(R.id.message_subject);
        assertEquals("December 24, 2026 Request", subject.getText().toString());
        subject.setText("");
        shadowOf(compose.get()).clickMenuItem(R.id.send);
        App.idle();
        assertTrue(App.texts(compose.get()).toString(),
                App.texts(compose.get()).contains(context.getString(R.string.email_plan_people_invalid_email_title)));
        assertFalse(compose.get().isFinishing());
        App.tapText(compose.get(), "OK");

        subject.setText("Rehearsal moved");
        shadowOf(compose.get()).clickMenuItem(R.id.send);
        App.idle();
        // the message body is the WebView editor's HTML, read by JavaScript
        WebView body = compose.get().findViewById(R.id.message_body);
        shadowOf(body).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<div>Rehearsal is at 5pm.</div>\"");
        PlanTestSupport.waitForFinish(compose.get());
        assertEquals(Activity.RESULT_OK, shadowOf(compose.get()).getResultCode());

        App.returnResult(filter.get(), compose.get());
        assertTrue("the filter screen closes after sending", filter.get().isFinishing());
    }
}
