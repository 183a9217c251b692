/*
 * Drives the sign-in screen's WebView by hand to check the refused and declined sign-ins. Before
 * each test, the signed-out launcher hands over to the sign-in screen, and its WebView is found.
 * Each test takes the real redirect from the sign-in page, alters it, and passes it to the WebView
 * client as if the page had navigated there. Afterwards, the screen's result code is checked and
 * the app must still not be authorized.
 */
package com.elrinix.planningcenteronline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.planningcenteronline.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sign-in error paths: a sign-in the server refuses or the user declines leaves the app signed out. */
@SuppressWarnings("deprecation") // WebViewClient.shouldOverrideUrlLoading(WebView, String), as the WebView calls it
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PlanningCenterOnlineAuthorizationActivity signIn;
    private WebView webView;

    /**
     * Kept running around every test, since both the sign-in page and the token exchange go to
     * that server.
     */
    @Rule
    public final TestRule server = App.runningServerAndScreens();

    @Before
    public void openTheSignInScreen() {
        Activity launcher = App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get();
        signIn = App.openStarted(launcher, PlanningCenterOnlineAuthorizationActivity.class).get();
        webView = App.findView(signIn.getWindow().getDecorView(), WebView.class);
        assertNotNull(webView);
    }

    /** The redirect the sign-in page answers with (it carries a one-time code). */
    private String redirectFromTheSignInPage() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Without this, the connection would follow the 302 on its own, and the Location header
        // carrying the code would be lost.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void aCodeTheServerRefusesShowsTheFailureAndStaysSignedOut() throws Exception {
        // Replaces the code's value, up to the next & or the end, so the server refuses it at the
        // token exchange.
        String redirect = redirectFromTheSignInPage().replaceAll("code=[^&]+", "code=stale");
        // True means the client took over the redirect instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        String failure = app.getString(R.string.authorization_failure_title);
        App.waitFor("the sign-in failure", 30_000, () -> App.texts(signIn).contains(failure));
        App.print("Sign-in refused", signIn);

        App.tapText(signIn, app.getString(R.string.authorization_failure_postive_label));
        assertTrue(signIn.isFinishing());
        // A refused code ends with RESULT_FIRST_USER, which tells it apart from the
        // RESULT_CANCELED of a decline.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signIn).getResultCode());
        assertFalse(ApiUtils.getInstance().isAuthorized(app));
        // the next start asks to sign in again
        assertTrue(App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get().isFinishing());
    }

    @Test
    public void aDeclinedSignInClosesTheScreenWithoutAToken() throws Exception {
        String redirect = redirectFromTheSignInPage();
        // Keeps the redirect's path but drops its code, the way the page answers when the user
        // declines access.
        String declined = redirect.substring(0, redirect.indexOf('?')) + "?error=access_denied";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, declined));
        // Lets the screen's queued work run before its result is read.
        App.idle();
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        assertFalse(ApiUtils.getInstance().isAuthorized(app));
    }
}
