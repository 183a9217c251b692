/*
 * Signs in against a reset stub server, then opens ImportPlanTemplateActivity with the extras the
 * teams section passes, with people, items and notes all set to be copied. The test picks the
 * "Standard Sunday" template and taps Import. Once the screen finishes, it reads the plan's notes
 * back through the API and expects one that starts with "Template". Each step waits for its text
 * before tapping, because the template list and the Import control show up only after loading.
 */
package com.elrinix.planningcenteronline.plans.templates;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Importing a plan template into a plan. */
@RunWith(RobolectricTestRunner.class)
public class ImportPlanTemplateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the sign-in and put into the intent; the screen would otherwise get 0.
     */
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    @Test
    public void aPickedTemplateIsImportedIntoThePlan() throws Exception {
        // what the teams section's "import from template" opens on a phone (PlanFragment.startImportPlanTemplateActivity)
        Intent intent = new Intent(context, ImportPlanTemplateActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID)
                .putExtra("copy_people", true)
                .putExtra("copy_items", true)
                .putExtra("copy_notes", true);
        ActivityController<ImportPlanTemplateActivity> screen = App.open(ImportPlanTemplateActivity.class, intent);
        PlanTestSupport.waitForText(screen.get(), "Standard Sunday");
        App.tapText(screen.get(), "Standard Sunday");
        PlanTestSupport.waitForText(screen.get(), "Import");
        App.tapText(screen.get(), "Import");
        // The notes are read only after the screen finishes, so the import has been sent by then.
        PlanTestSupport.waitForFinish(screen.get());
        // the template's note is on the plan now
        assertTrue(ApiFactory.getInstance().getPlansApi().fetchPlanNotes(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID)
                .stream().anyMatch(n -> n.getNote() != null && n.getNote().startsWith("Template")));
    }
}
