/*
 * Exercises the order of service of plan 101 in service type 20. It renames an item opened from
 * the plan screen, edits item 1017 on another app's request, and reorders and adds items by touch.
 * Each test drives the screens, then polls the server through the plans API until it shows the
 * change or the wait times out. Helpers find list rows by text, feed a long-press drag to a
 * RecyclerView, and map item ids to sequences so the app's stored rows can be compared with the
 * server's.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.models.plans.PlanItem;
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

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Moving and adding items in the order of service, editing one from it, and editing one on another app's request. */
@RunWith(RobolectricTestRunner.class)
public class PlanItemTest {

    /**
     * The rule gives each test fresh server data and screens, so the ids and titles asserted below
     * hold.
     */
    @Rule
    public final TestRule server = App.freshServerAndScreens();



    private static String titleOnServer(int itemId) {
        // Fetches one item of service type 20, plan 101 from the server and returns its title.
        return ApiFactory.getInstance().getPlansApi().fetchPlanItem(RuntimeEnvironment.getApplication(), 20, 101, itemId).getTitle();
    }

    /** Renames the item in its screen and saves it. */
    private static void renameAndSave(Activity item, String title) {
        App.tap(item, R.id.plan_item_title);
        // The rename opens a dialog whose edit field shares the title view's id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        App.print("Rename item", item);
        ((EditText) dialog.findViewById(R.id.plan_item_title)).setText(title);
        App.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        App.idle();
        Toolbar toolbar = App.findView(item.getWindow().getDecorView(), Toolbar.class);
        // performIdentifierAction returns true only when the save item exists and was handled, so
        // a missing save item fails here rather than in a later wait.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.save, 0));
        App.idle();
    }

    private static Map<Integer, Integer> sequences(List<PlanItem> items) {
        // Collectors.toMap throws IllegalStateException on a duplicate id, so two rows with one id
        // fail loudly instead of merging.
        return items.stream().collect(Collectors.toMap(PlanItem::getId, PlanItem::getSequence));
    }

    /** The list row that shows the text. */
    private static View rowOf(View view, String text) {
        // Depth-first, checking a view before its children, so the outermost match is returned,
        // and a row is a view whose parent is a RecyclerView. Null means no row on screen shows
        // the text.
        if (view.getParent() instanceof RecyclerView && App.texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * A finger's long press on the row, a move by dy and a lift, as the list receives them. The row
     * must stay inside the list: past its edge the list scrolls on every frame and idling never ends.
     */
    private static void longPressAndMove(RecyclerView list, View row, int dy) {
        // The touch starts at the row's centre in the list's coordinates, since getLeft and getTop
        // are relative to the parent list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 100 ms past the long-press timeout lets the long press begin before any move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of a tenth of dy each, one per 16 ms frame. With dy of -210 the finger
            // steps 21 px up per frame and ends 210 px above its start.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The lift at the full offset drops the row, and the second of idling lets the drop
        // settle.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void renamesAnItemFromTheOrderOfService() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        com.elrinix.planningcenteronline.plans.PlanScreens.openPlan(home, "Sunday Morning", "Christmas Eve");
        App.tapText(home, "Welcome");
        // Tapping the item's text starts the item screen, and openStarted takes it from the home
        // screen's started activities.
        ActivityController<PlanItemActivity> item = App.openStarted(home, PlanItemActivity.class);
        List<String> texts = App.settle(item.get(), 10_000);
        App.print("Plan item", item.get());
        assertTrue(texts.toString(), texts.contains("Welcome"));

        renameAndSave(item.get(), "Welcome and Announcements");
        // The item tapped as "Welcome" has id 1015 on the server; the wait ends when its new title
        // is stored there.
        App.waitFor("the item to be saved", 15_000, () -> "Welcome and Announcements".equals(titleOnServer(1015)));
    }

    @Test
    public void editsAnItemAnotherAppAsksFor() throws Exception {
        App.openSignedIn();
        App.forgetStartedScreens();
        // Unlike the request in the request rules test, this one carries a person id and
        // permissions, and the test expects it to lead on to the item screen.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), EditPlanItemActivity.class)
                .putExtra("organization_account_center_id", 1).putExtra("service_type_id", 20).putExtra("plan_id", 101)
                .putExtra("plan_item_id", 1017).putExtra("person_account_center_id", 1).putExtra("permissions", "Administrator")
                .putExtra("source_application_name", "Music Stand");
        ActivityController<EditPlanItemActivity> edit = App.open(EditPlanItemActivity.class, request);
        // peek, not get, leaves the started activity queued for openStarted on the next line.
        App.waitFor("the item screen", 15_000, () -> shadowOf(edit.get()).peekNextStartedActivity() != null);
        ActivityController<PlanItemActivity> item = App.openStarted(edit.get(), PlanItemActivity.class);
        List<String> texts = App.settle(item.get(), 10_000);
        App.print("Item for another app", item.get());
        assertTrue(texts.toString(), texts.contains("Message"));

        renameAndSave(item.get(), "Sermon");
        App.waitFor("the item to be saved", 15_000, () -> "Sermon".equals(titleOnServer(1017)));
        // The item screen is expected to finish by itself after the save, before its result is
        // handed back.
        App.waitFor("the item screen to close", 15_000, () -> item.get().isFinishing());
        // Hands the finished item screen's result to the request screen, which must then finish
        // with plan_id 101 in its result; -1 is the default when the extra is missing.
        App.returnResult(edit.get(), item.get());
        assertTrue(edit.get().isFinishing());
        assertEquals(101, shadowOf(edit.get()).getResultIntent().getIntExtra("plan_id", -1));
    }

    @Test
    public void movesAndAddsItemsInTheOrderOfService() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        com.elrinix.planningcenteronline.plans.PlanScreens.openPlan(home, "Sunday Morning", "Christmas Eve");
        // The song's row appearing shows the plan's items have loaded.
        App.waitFor("the order of service", 15_000, () -> App.texts(home).contains("Amazing Grace"));

        // a long press on the message and a move up past the song's top puts the message before it
        View song = rowOf(home.getWindow().getDecorView(), "Amazing Grace");
        View message = rowOf(home.getWindow().getDecorView(), "Message");
        // dy aims 10 px above the song row's top. With the song at top 100 and the message at top
        // 300, dy is -210.
        longPressAndMove((RecyclerView) message.getParent(), message, song.getTop() - message.getTop() - 10);
        // Server ids sorted by sequence must read 1015, 1017, 1016, with the message, 1017, now
        // ahead of 1016.
        App.waitFor("the new order on the server", 15_000, () -> List.of(1015, 1017, 1016).equals(ApiFactory.getInstance().getPlansApi()
                .fetchPlanItems(RuntimeEnvironment.getApplication(), 20, 101).stream()
                .sorted(Comparator.comparingInt(PlanItem::getSequence)).map(PlanItem::getId).collect(Collectors.toList())));
        // the app numbers its rows as its server does, so an item added next comes after the last
        App.waitFor("the app's rows to hold the server's sequences", 15_000, () -> sequences(PlanDataHelperFactory.getInstance().getPlanItems()
                .getPlanItems(101, RuntimeEnvironment.getApplication())).equals(sequences(ApiFactory.getInstance().getPlansApi()
                .fetchPlanItems(RuntimeEnvironment.getApplication(), 20, 101))));

        // "Add" and then "Item" pick a plain item from the add menu, and the settle gives the menu
        // time to appear.
        App.tapText(home, "Add");
        App.settle(home, 3_000);
        App.tapText(home, "Item");
        ActivityController<PlanItemActivity> item = App.openStarted(home, PlanItemActivity.class);
        App.settle(item.get(), 10_000);
        App.print("New item", item.get());

        // The new item is named and saved through the same path as an existing one.
        renameAndSave(item.get(), "Offering");
        App.waitFor("the new item on the server", 15_000, () -> ApiFactory.getInstance().getPlansApi()
                .fetchPlanItems(RuntimeEnvironment.getApplication(), 20, 101).stream().anyMatch(i -> "Offering".equals(i.getTitle())));
        // it comes after the plan's last item
        assertEquals("Offering", ApiFactory.getInstance().getPlansApi().fetchPlanItems(RuntimeEnvironment.getApplication(), 20, 101).stream()
                .max(Comparator.comparingInt(PlanItem::getSequence)).get().getTitle());
    }
}
