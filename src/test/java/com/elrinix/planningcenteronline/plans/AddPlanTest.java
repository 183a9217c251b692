/*
 * Adds a plan to the "Sunday Morning" service type from its plan list. The test waits for the list
 * to show "Christmas Eve", taps add, and waits for the add screen to show "Standard Sunday" and
 * "Service Times". It then saves and reads the new plan id from the screen's result. The plan is
 * fetched from the plans API under service type 20 to prove it exists. Then the result is handed
 * to the home screen, which must show the plan's short dates and an "Order" entry.
 */
package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new plan from the service type's template and times, added from its plan list, then opened. */
@RunWith(RobolectricTestRunner.class)
public class AddPlanTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void createsAPlanFromTheTemplateAndOpensIt() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        PlanScreens.showTab(home, 1);
        App.tapText(home, "Sunday Morning");
        PlanTestSupport.waitForText(home, "Christmas Eve");

        App.tap(home, R.id.add_plan_button);
        ActivityController<AddPlanActivity> add = App.openStartedForResult(home, AddPlanActivity.class);
        PlanTestSupport.waitForText(add.get(), "Standard Sunday");
        App.print("Add plan", add.get());
        assertTrue(App.texts(add.get()).contains("Service Times"));

        shadowOf(add.get()).clickMenuItem(R.id.save);
        PlanTestSupport.waitForFinish(add.get());
        // -1 is the value returned when the result carries no plan id.
        int planId = shadowOf(add.get()).getResultIntent().getIntExtra("plan_id", -1);
        Plan created = ApiFactory.getInstance().getPlansApi().fetchPlan(RuntimeEnvironment.getApplication(), 20, planId);
        assertEquals(planId, created.getId());

        // Handing the result back to home comes before waiting for the new plan's dates, since
        // home is where they must appear.
        App.returnResult(home, add.get());
        PlanTestSupport.waitForText(home, created.getShortDates());
        App.print("New plan", home);
        assertTrue(App.texts(home).contains("Order"));
    }
}
