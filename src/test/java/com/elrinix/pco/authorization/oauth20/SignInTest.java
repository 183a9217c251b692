/*
 * Inside the server-and-screens rule, opens the launcher screen and takes the authorization screen
 * it started. It then signs in through the web view and checks three things: the app is
 * authorized, a saved login appears for the current person and organization, and its token is the
 * current access token. After logout it opens the sign-in screen again, waits for the saved
 * login's person name, taps it and waits for the home screen. Finally it checks that the saved
 * token is the one in use.
 */
package com.elrinix.pco.authorization.oauth20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.SavedLogin;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineAuthorizationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sign-in screen exchanges the code of the sign-in page's redirect for a token and keeps
 * it, and keeps the login; the next sign-in offers the saved login, which signs in with its token.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = App.runningServerAndScreens();

    private PlanningCenterOnlineAuthorizationActivity openSignIn() {
        // openStarted returns the authorization screen that the launcher screen started.
        return App.openStarted(App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get(),
                PlanningCenterOnlineAuthorizationActivity.class).get();
    }

    @Test
    public void theSignInKeepsTheTokenAndTheLoginThatTheNextSignInOffers() throws Exception {
        App.signInThroughWebView(openSignIn());
        assertTrue(ApiUtils.getInstance().isAuthorized(app));
        SavedLoginsDataHelper savedLogins = SharedDataHelperFactory.getInstance().getSavedLoginsDataHelper();
        int person = PeopleDataHelperFactory.getInstance().getPeopleDataHelper().getCurrentPersonId(app);
        int organization = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper().getCurrentOrganizationId(app);
        SavedLogin[] login = new SavedLogin[1];
        // The saved login can appear only some time after sign-in, so it is polled for up to 30 s.
        // The one-element array lets the lambda pass the login out.
        App.waitFor("the saved login", 30_000, () -> (login[0] = savedLogins.getLogin(person, organization, app)) != null);
        assertEquals(ApiUtils.getInstance().getAccessToken(app), login[0].getOauthToken());

        ApiUtils.getInstance().logout(app);
        PlanningCenterOnlineAuthorizationActivity again = openSignIn();
        // The saved login is found by its person's name among the texts on the screen.
        App.waitFor("the saved logins offered", 30_000, () -> App.texts(again).contains(login[0].getPersonName()));
        App.print("Sign-in screen with a saved login", again);
        App.tapText(again, login[0].getPersonName());
        Intent home = App.waitForStarted(again, PlanningCenterOnlineActivity.class.getName(), 60_000);
        assertNotNull(home);
        // Signing in with the saved login puts its stored token back as the access token.
        assertEquals(login[0].getOauthToken(), ApiUtils.getInstance().getAccessToken(app));
    }
}
