/*
 * Checks how a plan offers the companion apps. Before each test it signs in and opens a plan,
 * keeping the organization id; openPlan then opens the plan screen for that organization, service
 * type and plan and waits for "Files". The Headcounts test shows the plan actions lack "Open in
 * Headcounts" until install registers a launchable activity. After that, choosing the action
 * starts that package. The Music Stand test installs a package with no launch activity and expects
 * a not-installed dialog whose positive button opens the store page.
 */
package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.PopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Opening the companion apps (Headcounts, Music Stand) from a plan, or the store when one is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CompanionAppsTest {

    /**
     * The Robolectric application, whose package manager is changed through its shadow and whose
     * strings give the expected dialog text.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set before each test from signInAndOpenPlan and read by openPlan.
     */
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    private void install(String packageName) {
        // The activity name is the package plus ".MainActivity", for example
        // com.elrinix.headcounts.MainActivity.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN action and LAUNCHER category filter makes the package's launch activity
        // findable, which the bare package in the Music Stand test lacks.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private ActivityController<PlanActivity> openPlan() {
        ActivityController<PlanActivity> plan = App.open(PlanActivity.class, new Intent(context, PlanActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID));
        PlanTestSupport.waitForText(plan.get(), "Files");
        return plan;
    }

    @Test
    public void headcountsIsOfferedInThePlanActionsOnlyWhenInstalled() throws Exception {
        ActivityController<PlanActivity> plan = openPlan();
        App.tap(plan.get(), R.id.plan_actions_button);
        // The actions menu is a PopupWindow, not a dialog, so it is read from the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(App.texts(popup.getContentView()).contains("Open in Headcounts"));
        popup.dismiss();
        // The first plan screen is torn down and a new one opened after install, so the actions
        // are built again once the package is present.
        plan.pause().stop().destroy();

        install("com.elrinix.headcounts");
        plan = openPlan();
        App.tap(plan.get(), R.id.plan_actions_button);
        PlanScreens.choosePopupItem("Open in Headcounts");
        Intent opened = shadowOf(plan.get()).getNextStartedActivity();
        assertNotNull("nothing was opened", opened);
        assertEquals("com.elrinix.headcounts", opened.getComponent().getPackageName());
    }

    @Test
    public void aMusicStandThatCannotOpenThePlanOffersItsStorePage() throws Exception {
        // a music stand package without a launch screen: it cannot be handed the plan
        android.content.pm.PackageInfo musicStand = new android.content.pm.PackageInfo();
        musicStand.packageName = "com.elrinix.musicstand";
        shadowOf(context.getPackageManager()).installPackage(musicStand);
        ActivityController<PlanActivity> plan = openPlan();
        // The test opens Files and waits for order-101.pdf before tapping "Open in Music Stand".
        App.tapText(plan.get(), "Files");
        PlanTestSupport.waitForText(plan.get(), "order-101.pdf");

        App.tapText(plan.get(), "Open in Music Stand");
        PlanTestSupport.waitForText(plan.get(), context.getString(R.string.plan_music_stand_not_installed_message));
        // The positive button of the not-installed dialog is the one that leads to the store.
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        App.idle();
        Intent store = shadowOf(plan.get()).getNextStartedActivity();
        assertNotNull("no store page was opened", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent must carry a market URI with the package name as its id.
        assertEquals("market://details?id=com.elrinix.musicstand", store.getDataString());
    }
}
