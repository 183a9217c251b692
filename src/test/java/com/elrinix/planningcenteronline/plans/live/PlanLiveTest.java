/*
 * Tests the live screen's native side: the page its WebView loads, "close" links sent back by the
 * page, and reopening from a push with no ids. Each test signs in and fetches plan 101 first.
 * liveIntent builds the same ids the plan screen sends, and loadedPage reads the URL the screen's
 * WebView last loaded. Close links are handed straight to the screen's WebViewClient, and the
 * resulting dialog is dismissed to check that the screen finishes. The push test opens with ids,
 * tears the screen down, then opens it without ids.
 */
package com.elrinix.planningcenteronline.plans.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Following a service live (the WebView screen's native side). */
@RunWith(RobolectricTestRunner.class)
public class PlanLiveTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        // The organization id returned by sign-in is kept for liveIntent.
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    /** The intent the plan screen builds for "Live" (PlanFragment). */
    private Intent liveIntent() {
        return new Intent(context, PlanLiveActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID);
    }

    private static String loadedPage(Activity screen) {
        WebView web = App.findView(screen.getWindow().getDecorView(), WebView.class);
        // findView yields null when the screen holds no WebView, so this assert fails with a plain
        // message instead of a later null pointer.
        assertNotNull("the live screen shows no web page", web);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theLivePageOpensSignedInForThePlanAndClosesWhenThePageSaysSo() throws Exception {
        ActivityController<PlanLiveActivity> screen = App.open(PlanLiveActivity.class, liveIntent());
        String page = loadedPage(screen.get());
        // The page opens through the login address with the access token and redirects to plan
        // 101's live page, so the WebView starts signed in.
        assertTrue(page, page.startsWith("https://api.app.example/login?access_token="));
        assertTrue(page, page.contains("&redirect_to=services/live/" + PlanTestSupport.PLAN_ID + "?"));
        // A real HTTP request to the loaded address must answer 200, which shows the server
        // actually serves it.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, connection.getResponseCode());

        // the page hands a plan without items back to the app with a "close" link
        WebView web = App.findView(screen.get().getWindow().getDecorView(), WebView.class);
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://services.app.example/live/101?native_action=close&native_error=This%20plan%20has%20no%20items"));
        App.idle();
        // The error text arrives percent-encoded; the dialog shows it decoded, and the screen
        // stays open until its button is pressed.
        assertTrue(App.texts(screen.get()).toString(), App.texts(screen.get()).contains("This plan has no items"));
        assertFalse(screen.get().isFinishing());
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        App.idle();
        // Only the dialog's positive button finishes the screen.
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aCloseLinkShowsItsErrorTextAsWrittenAndNeedsNone() throws Exception {
        ActivityController<PlanLiveActivity> screen = App.open(PlanLiveActivity.class, liveIntent());
        WebView web = App.findView(screen.get().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://services.app.example/live/101?native_action=close&native_error=100%25%20full"));
        App.idle();
        assertTrue(App.texts(screen.get()).toString(), App.texts(screen.get()).contains("100% full"));

        // a close link without an error text still closes
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://services.app.example/live/101?native_action=close"));
        App.idle();
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        App.idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aLivePushReopensTheLastPlanAndBackGoesToItInThePlansTab() throws Exception {
        // opened from a "live" push before any plan was followed: nothing to show
        ActivityController<PlanLiveActivity> none = App.open(PlanLiveActivity.class, new Intent(context, PlanLiveActivity.class));
        // Without ids and with no plan followed before, the screen finishes at once.
        assertTrue(none.get().isFinishing());

        // Opening with ids and then tearing the screen down leaves plan 101 as the last plan
        // followed.
        App.open(PlanLiveActivity.class, liveIntent()).pause().stop().destroy();
        // the push (PlanningCenterOnlineActivity) opens the screen without ids
        ActivityController<PlanLiveActivity> fromPush = App.open(PlanLiveActivity.class, new Intent(context, PlanLiveActivity.class));
        assertFalse(fromPush.get().isFinishing());
        // The id-less open reloads plan 101's live page instead of finishing.
        assertTrue(loadedPage(fromPush.get()).contains("&redirect_to=services/live/" + PlanTestSupport.PLAN_ID + "?"));

        fromPush.get().onBackPressed();
        Intent home = shadowOf(fromPush.get()).getNextStartedActivity();
        assertEquals(PlanningCenterOnlineActivity.class.getName(), home.getComponent().getClassName());
        // Back starts the home screen with navigation index 1, the Plans tab in showTab's
        // numbering, and args naming the plan and its service type.
        assertEquals(1, home.getIntExtra("navigation_index_to_show", -1));
        assertEquals(PlanTestSupport.PLAN_ID, home.getBundleExtra("navigation_args_to_show").getInt("plan_id"));
        assertEquals(PlanTestSupport.SERVICE_TYPE_ID, home.getBundleExtra("navigation_args_to_show").getInt("service_type_id"));
    }
}
