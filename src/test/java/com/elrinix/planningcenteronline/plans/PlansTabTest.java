/*
 * Walks the Plans tab of the signed-in home screen against the server's seeded data. It browses
 * folders and service types, uses the service type picker that returns its choice as a result, and
 * opens a plan on a phone and in tablet panes. It also renames a plan and opens it in the browser
 * from the plan actions popup. Each test moves through the PlanScreens helpers and
 * PlanTestSupport.waitForText, then checks both the texts on screen and what the server or the
 * started intents hold.
 */
package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.filtering.SelectServiceTypeActivity;
import com.elrinix.planningcenteronline.plans.printing.PlanPrintingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Browsing plans by folder and service type (and the service type picker), opening a plan (one pane and two), renaming it and opening it on the web. */
@RunWith(RobolectricTestRunner.class)
public class PlansTabTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void browsesFoldersServiceTypesAndTheirPlans() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        List<String> texts = PlanScreens.showTab(home, 1);
        App.print("Plans tab", home);
        // At the top level the folder "Campuses" and the type "Sunday Morning" show, while "Youth
        // Night" sits inside the folder and must stay hidden until it is opened.
        assertTrue(texts.toString(), texts.contains("Campuses") && texts.contains("Sunday Morning"));
        assertFalse(texts.toString(), texts.contains("Youth Night"));

        App.tapText(home, "Campuses");
        PlanTestSupport.waitForText(home, "Youth Night");
        // Back leaves the folder, and "Sunday Morning" showing again proves the top level is back;
        // idle first lets the back step run on the main looper.
        home.onBackPressed();
        App.idle();
        PlanTestSupport.waitForText(home, "Sunday Morning");

        App.tapText(home, "Sunday Morning");
        PlanTestSupport.waitForText(home, "Christmas Eve");
        App.print("Sunday Morning plans", home);
        assertTrue(App.texts(home).contains("Advent Sunday"));
    }

    @Test
    public void picksAServiceTypeInAFolderForAFilter() throws Exception {
        App.openSignedIn();
        // as the songs filter and the widget settings open it, for a result
        ActivityController<SelectServiceTypeActivity> picker = App.open(SelectServiceTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectServiceTypeActivity.class));
        PlanTestSupport.waitForText(picker.get(), "Campuses");
        App.tapText(picker.get(), "Campuses");
        PlanTestSupport.waitForText(picker.get(), "Youth Night");
        App.print("Service types in a folder", picker.get());
        App.tapText(picker.get(), "Youth Night");

        assertTrue(picker.get().isFinishing());
        Intent result = shadowOf(picker.get()).getResultIntent();
        // The result carries the picked type's id, its name and a slash-separated path that ends
        // in that id, 21.
        assertEquals(21, result.getIntExtra("service_type_id", -1));
        assertEquals("Youth Night", result.getStringExtra("service_type_name"));
        assertEquals("/10/21/", result.getStringExtra("service_type_path"));
    }

    @Test
    public void opensAPlanOnItsHeaderSectionsAndOrderOfService() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        PlanScreens.openPlan(home, "Sunday Morning", "Christmas Eve");
        PlanTestSupport.waitForText(home, "Amazing Grace");
        // Waiting for both the first song and the header date keeps the checks below from reading
        // a half-loaded plan.
        PlanTestSupport.waitForText(home, "Dec 24");
        List<String> texts = App.texts(home);
        App.print("Plan", home);
        assertTrue(texts.toString(), texts.contains("Dec 24") && texts.contains("Vocals (Band)"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Order", "Teams", "Times", "Notes", "Files")));
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome", "Amazing Grace", "5:00")));
        // above the order of service, its header row; Add floats over the list
        assertTrue(texts.toString(), texts.containsAll(List.of("Categories", "Play", "Print", "Add")));
        // loaded, with no fetch running: no refresh spinner over the plan's sections
        View sections = home.findViewById(R.id.plan_section_content);
        // Walks up from the section content to its nearest SwipeRefreshLayout ancestor; the loop
        // relies on one being there, as getParent would otherwise run out of views.
        while (!(sections instanceof SwipeRefreshLayout)) {
            sections = (View) sections.getParent();
        }
        assertFalse("the plan shows the refresh spinner", ((SwipeRefreshLayout) sections).isRefreshing());
        // Earlier started screens are forgotten so that nextStarted sees only what "Print" opens.
        App.forgetStartedScreens();
        App.tapText(home, "Print");
        App.nextStarted(home, PlanPrintingActivity.class.getName());

        // with nothing edited, the open plan lets the tabs go
        List<String> songs = PlanScreens.showTab(home, 2);
        // A trailing asterisk marks the selected tab, so "Songs*" shows that the switch went
        // through with nothing edited.
        assertTrue(songs.toString(), songs.stream().anyMatch(t -> t.startsWith("[tabs] My Schedule | Plans | Songs*")));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void opensAPlanInTwoPanesOnATablet() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        PlanScreens.openPlan(home, "Sunday Morning", "Christmas Eve");
        PlanTestSupport.waitForText(home, "Amazing Grace");
        PlanTestSupport.waitForText(home, "Dec 24");
        App.print("Plan on a tablet", home);
        assertTrue(App.texts(home.findViewById(R.id.plan_summary_pane)).contains("Dec 24"));
        assertTrue(App.texts(home.findViewById(R.id.plan_sub_container)).contains("Amazing Grace"));

        App.forgetStartedScreens();
        App.tapText(home, "Welcome");
        DrawerLayout drawer = home.findViewById(R.id.plan_drawer_layout);
        View detail = home.findViewById(R.id.plan_sub_container_detail_pane);
        App.waitFor("the item beside the plan", 15_000, () -> {
            // Robolectric draws no frames: the drawer slides open on the frames a device would draw
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer one step further on each 16 ms frame; the condition
            // is checked again after every frame until the item shows in the detail pane or 15
            // seconds pass.
            drawer.computeScroll();
            return App.texts(detail).contains("Welcome");
        });
        App.print("Item beside the plan", home);
        // On a tablet the right drawer is locked open, and the item shows beside the plan instead
        // of starting another screen, which the null next activity confirms.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(Gravity.RIGHT));
        assertNull(shadowOf(home).getNextStartedActivity());

        // an edit in progress beside the plan keeps the tab, and the screen says why
        ((TextView) detail.findViewById(R.id.plan_item_title)).setText("Welcome and news");
        // With an unsaved title change, asking for tab 2 is refused: "Plans*" stays marked, Songs
        // stays unmarked, and a dialog shows plan_locked_message.
        List<String> tabs = PlanScreens.showTab(home, 2);
        assertTrue(tabs.toString(), tabs.stream().anyMatch(t -> t.startsWith("[tabs] My Schedule | Plans* | Songs |")));
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.plan_locked_message)));
    }

    @Test
    public void renamesAPlanAndOpensItOnTheWeb() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        PlanScreens.openPlan(home, "Sunday Morning", "Christmas Eve");
        PlanTestSupport.waitForText(home, "Dec 24");
        App.tap(home, R.id.plan_actions_button);
        // The plan actions button shows a popup menu; choosePopupItem clicks its titled entry, and
        // answerDialog then fills the rename dialog's text field and presses OK.
        PlanScreens.choosePopupItem("Rename Plan");
        PlanScreens.answerDialog("Christmas Eve Candlelight", DialogInterface.BUTTON_POSITIVE);
        PlanTestSupport.waitForText(home, "Christmas Eve Candlelight");
        App.print("Renamed plan", home);
        // Reading plan 101 of service type 20 back from the plans API shows that the rename was
        // saved on the server, not only shown on screen.
        assertEquals("Christmas Eve Candlelight",
                ApiFactory.getInstance().getPlansApi().fetchPlan(RuntimeEnvironment.getApplication(), 20, 101).getPlanTitle());

        // Forgetting started screens lets getNextStartedActivity return just the browser intent
        // opened by the popup entry.
        App.forgetStartedScreens();
        App.tap(home, R.id.plan_actions_button);
        PlanScreens.choosePopupItem("Open in Browser");
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The VIEW intent's data is the plan's web address, built from plan id 101.
        assertEquals("https://services.app.example/plans/101?mobile_view=false", web.getDataString());
    }
}
