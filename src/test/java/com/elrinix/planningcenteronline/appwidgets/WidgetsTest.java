package com.elrinix.planningcenteronline.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetConfigurationHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.ShortcutActivity;
import com.elrinix.planningcenteronline.appwidgets.nextup.NextUpAppWidgetProvider;
import com.elrinix.planningcenteronline.appwidgets.scheduler.SchedulerAppWidgetProvider;
import com.elrinix.planningcenteronline.appwidgets.schedulerandrehearse.SchedulerAndRehearseAppWidgetProvider;
import com.elrinix.planningcenteronline.filtering.SelectServiceTypeActivity;
import com.elrinix.stubs.server.StubServerProcess;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The home-screen widgets, placed by the launcher, draw the next plan from the server and
 * take the user to it. A widget's schedule item opens the plan on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private int lastId = 100;

    @Before
    public void setUp() {
        StubServerProcess.ensureRunning();
        // a phone: the widgets offer to text the team
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    /** What the launcher does: binds a new widget id to the provider and asks it to draw. */
    private int place(Class<? extends AppWidgetProvider> provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        int id = ++lastId;
        shadowOf(widgets).addBoundWidget(id, info);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        App.idle();
        return id;
    }

    /**
     * The widget's view laid out as the launcher lays it out: this launcher gives no size options
     * (so the workers draw their small layouts), and the widget fills the launcher's page. It stays
     * out of a window: the workers apply the widget's RemoteViews to it from their own threads.
     */
    private View shown(int id) {
        View view = shadowOf(widgets).getViewFor(id);
        if (view != null) {
            DisplayMetrics screen = app.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    /** The launcher's tap on a widget's view: out of a window App.tap cannot reach it, so its size on the page is checked here. */
    private static boolean tapWidget(View view) {
        assertTrue("the widget's view lays out " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        return view.performClick();
    }

    /** Waits until the widget shows the text; returns everything it shows. */
    private List<String> waitUntilShown(int id, String text) {
        App.waitFor("widget " + id + " to show \"" + text + "\"", 30_000,
                () -> shown(id) != null && App.texts(shown(id)).contains(text));
        return App.texts(shown(id));
    }

    @Test
    public void signedOutTheNextUpWidgetAsksToSignIn() {
        int id = place(NextUpAppWidgetProvider.class);
        List<String> shown = waitUntilShown(id, app.getString(R.string.widget_not_logged_in_text));
        assertFalse(shown.contains("Sunday Morning"));
    }

    @Test
    public void theNextUpWidgetShowsTheNextPlanAndItsScheduleOpensThatPlan() throws Exception {
        Activity home = App.openSignedIn().get();
        int id = place(NextUpAppWidgetProvider.class);
        List<String> shown = waitUntilShown(id, "Sunday Morning");
        assertTrue(shown.toString(), shown.contains("Band"));
        // the request is not answered yet, so the widget offers to answer it
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.widget_accept_or_decline_button_label)));

        App.forgetStartedScreens();
        assertTrue(tapWidget(shown(id).findViewById(R.id.next_up_main_container)));
        App.idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull("tapping the widget opened nothing", opened);
        assertEquals(PlanningCenterOnlineActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("com.elrinix.planningcenteronline.schedulewidget.FROM_SCHEDULE_WIDGET", false));
        assertEquals(100, opened.getIntExtra("plan_id", -1));
        assertEquals(20, opened.getIntExtra("service_type_id", -1));
        assertEquals(1, opened.getIntExtra("organization_id", -1));
    }

    @Test
    public void theSchedulerWidgetsShowTheScheduleWithItsTeamAndSongs() throws Exception {
        Activity home = App.openSignedIn().get();
        int scheduler = place(SchedulerAppWidgetProvider.class);
        int rehearse = place(SchedulerAndRehearseAppWidgetProvider.class);
        List<String> schedule = waitUntilShown(scheduler, "Sunday Morning");
        assertTrue(schedule.toString(), schedule.contains("Dec 20"));
        assertTrue(schedule.toString(), schedule.contains(app.getString(R.string.widget_text_message_button_label)));
        List<String> withSongs = waitUntilShown(rehearse, "Sunday Morning");
        assertTrue(withSongs.toString(), withSongs.contains("Dec 20"));
        assertTrue(withSongs.toString(), withSongs.contains(app.getString(R.string.widget_media_player_short_button_label)));

        // the schedule's team part opens the plan on its teams
        App.forgetStartedScreens();
        assertTrue(tapWidget(shown(scheduler).findViewById(R.id.next_up_main_container)));
        App.idle();
        ShortcutActivity shortcut = App.openStarted(home, ShortcutActivity.class).get();
        App.waitFor("the shortcut to open the plan", 30_000, shortcut::isFinishing);
        Activity plan = App.openStarted(shortcut, PlanningCenterOnlineActivity.class).get();
        App.waitFor("the plan's teams", 30_000, () -> {
            TabLayout sections = plan.findViewById(R.id.plan_section_tabs);
            return sections != null && sections.getSelectedTabPosition() >= 0
                    && "Teams".contentEquals(sections.getTabAt(sections.getSelectedTabPosition()).getText());
        });
    }

    /** What the launcher does when a Next Up widget is placed: opens its configuration screen. */
    private NextUpAppWidgetConfiguration configure(int widgetId) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, NextUpAppWidgetProvider.class);
        shadowOf(widgets).addBoundWidget(widgetId, info);
        return App.open(NextUpAppWidgetConfiguration.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, NextUpAppWidgetConfiguration.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).get();
    }

    @Test
    public void signedOutTheConfigurationOffersToSignInAndStillKeepsTheWidget() {
        NextUpAppWidgetConfiguration configuration = configure(201);
        String signIn = app.getString(R.string.next_up_widget_configuration_done_button_logged_out_text);
        assertTrue(App.texts(configuration).toString(), App.texts(configuration).contains(signIn));
        assertTrue(App.texts(configuration).contains(app.getString(R.string.widget_not_logged_in_text)));
        App.tapText(configuration, signIn);
        assertTrue(configuration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        assertEquals(201, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void theConfigurationKeepsTheChosenTeamsForThatWidget() throws Exception {
        Activity home = App.openSignedIn().get();
        NextUpAppWidgetConfiguration configuration = configure(202);
        // "Next plan from" lists my schedule and a service type, which is chosen on a screen of its own
        App.tap(configuration, R.id.next_plan_from_selection);
        ListView options = App.findView(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        App.frames(options);
        View serviceType = options.getChildAt(1 - options.getFirstVisiblePosition());
        assertEquals(app.getString(R.string.next_up_widget_configuration_select_service_type_text),
                ((TextView) serviceType.findViewById(R.id.option_name)).getText().toString());
        assertTrue(App.tap(serviceType.findViewById(R.id.container)));
        App.nextStarted(configuration, SelectServiceTypeActivity.class.getName());
        // a toggle button has no click listener of its own: the tap checks it in its group
        App.tap(configuration.findViewById(R.id.all_teams_toggle_button));
        App.tapText(configuration, app.getString(R.string.next_up_widget_configuration_done_button_text));
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());

        int person = PeopleDataHelperFactory.getInstance().getPeopleDataHelper().getCurrentPersonId(home);
        AppWidgetConfigurationHelper settings = AppWidgetComponentFactory.getInstance().getConfigurationHelper();
        assertFalse("all teams, not only the teams I lead", settings.isShowOnlyTeamsILead(person, 202, app));
        // opened again, the screen shows the stored choice
        App.closeAll();
        assertTrue(App.findView(configure(202).getWindow().getDecorView(), com.google.android.material.button.MaterialButtonToggleGroup.class)
                .getCheckedButtonId() == R.id.all_teams_toggle_button);
    }
}
