package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.plans.MyScheduleScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding an item to the order of service, editing one from it, and editing one on another app's request. */
@RunWith(RobolectricTestRunner.class)
public class PlanItemTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();



    private static String titleOnServer(int itemId) {
        return ApiFactory.getInstance().getPlansApi().fetchPlanItem(RuntimeEnvironment.getApplication(), 20, 101, itemId).getTitle();
    }

    /** Renames the item in its screen and saves it. */
    private static void renameAndSave(Activity item, String title) {
        App.tap(item, R.id.plan_item_title);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        App.print("Rename item", item);
        ((EditText) dialog.findViewById(R.id.plan_item_title)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Toolbar toolbar = App.findView(item.getWindow().getDecorView(), Toolbar.class);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.save, 0));
        App.idle();
    }

    @Test
    public void renamesAnItemFromTheOrderOfService() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        com.elrinix.planningcenteronline.plans.PlanScreens.openPlan(home, "Sunday Morning", "Christmas Eve");
        App.tapText(home, "Welcome");
        ActivityController<PlanItemActivity> item = App.openStarted(home, PlanItemActivity.class);
        List<String> texts = App.settle(item.get(), 10_000);
        App.print("Plan item", item.get());
        assertTrue(texts.toString(), texts.contains("Welcome"));

        renameAndSave(item.get(), "Welcome and Announcements");
        App.waitFor("the item to be saved", 15_000, () -> "Welcome and Announcements".equals(titleOnServer(1015)));
    }

    @Test
    public void editsAnItemAnotherAppAsksFor() throws Exception {
        App.openSignedIn();
        App.forgetStartedScreens();
        Intent request = new Intent(RuntimeEnvironment.getApplication(), EditPlanItemActivity.class)
                .putExtra("organization_account_center_id", 1).putExtra("service_type_id", 20).putExtra("plan_id", 101)
                .putExtra("plan_item_id", 1017).putExtra("person_account_center_id", 1).putExtra("permissions", "Administrator")
                .putExtra("source_application_name", "Music Stand");
        ActivityController<EditPlanItemActivity> edit = App.open(EditPlanItemActivity.class, request);
        App.waitFor("the item screen", 15_000, () -> shadowOf(edit.get()).peekNextStartedActivity() != null);
        ActivityController<PlanItemActivity> item = App.openStarted(edit.get(), PlanItemActivity.class);
        List<String> texts = App.settle(item.get(), 10_000);
        App.print("Item for another app", item.get());
        assertTrue(texts.toString(), texts.contains("Message"));

        renameAndSave(item.get(), "Sermon");
        App.waitFor("the item to be saved", 15_000, () -> "Sermon".equals(titleOnServer(1017)));
        App.waitFor("the item screen to close", 15_000, () -> item.get().isFinishing());
        App.returnResult(edit.get(), item.get());
        assertTrue(edit.get().isFinishing());
        assertEquals(101, shadowOf(edit.get()).getResultIntent().getIntExtra("plan_id", -1));
    }

    @Test
    public void addsAnItemToTheOrderOfService() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        com.elrinix.planningcenteronline.plans.PlanScreens.openPlan(home, "Sunday Morning", "Christmas Eve");
        App.waitFor("the order of service", 15_000, () -> App.texts(home).contains("Amazing Grace"));
        App.tap(home, R.id.add_plan_item_button);
        App.settle(home, 3_000);
        App.tap(home, R.id.floating_action_menu_button_text_item);
        ActivityController<PlanItemActivity> item = App.openStarted(home, PlanItemActivity.class);
        App.settle(item.get(), 10_000);
        App.print("New item", item.get());

        renameAndSave(item.get(), "Offering");
        App.waitFor("the new item on the server", 15_000, () -> ApiFactory.getInstance().getPlansApi()
                .fetchPlanItems(RuntimeEnvironment.getApplication(), 20, 101).stream().anyMatch(i -> "Offering".equals(i.getTitle())));
    }
}
