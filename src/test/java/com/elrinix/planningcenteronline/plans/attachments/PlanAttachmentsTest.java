/*
 * Opens plan 101 directly in PlanActivity, after PlanTestSupport has signed in and fetched the
 * plan's data, then switches to the Files section. There it checks the plan's file list and the
 * action that sends the plan to the companion app. The companion is registered with Robolectric's
 * package manager as a launcher activity before the plan opens. The test then reads the intent
 * that the action starts.
 */
package com.elrinix.planningcenteronline.plans.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanActivity;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A plan's files, and sending the plan to the companion music stand app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a phone tall enough to show the whole list
public class PlanAttachmentsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        // The organization id from sign-in is kept because the plan intent needs it alongside the
        // service type and plan ids.
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    @Test
    public void theFilesSectionListsThePlansFilesAndSendsThePlanToMusicStand() throws Exception {
        // the companion app is installed
        ComponentName musicStand = new ComponentName("com.elrinix.musicstand", "com.elrinix.musicstand.MainActivity");
        // Adding the activity and a MAIN/LAUNCHER filter for it makes the companion app look
        // installed and launchable to the package manager.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(musicStand);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(musicStand, launcher);

        ActivityController<PlanActivity> plan = App.open(PlanActivity.class, new Intent(context, PlanActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID));
        PlanTestSupport.waitForText(plan.get(), "Files");
        App.tapText(plan.get(), "Files");
        // The file name shows only once the Files section has loaded plan 101's attachments.
        PlanTestSupport.waitForText(plan.get(), "order-101.pdf");

        App.tapText(plan.get(), "Open in Music Stand");
        // getNextStartedActivity returns the intent the tap started; null would mean no screen was
        // opened.
        Intent sent = shadowOf(plan.get()).getNextStartedActivity();
        assertNotNull("nothing was opened", sent);
        assertEquals("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND", sent.getAction());
        assertEquals("com.elrinix.musicstand", sent.getComponent().getPackageName());
        // The plan_data bundle carries the plan id, the service type id and the name of service
        // type 20, "Sunday Morning".
        Bundle planData = sent.getBundleExtra("plan_data");
        assertEquals(PlanTestSupport.PLAN_ID, planData.getInt("plan_id"));
        assertEquals(PlanTestSupport.SERVICE_TYPE_ID, planData.getInt("service_type_id"));
        assertEquals("Sunday Morning", planData.getString("plan_service_type_name"));
    }
}
