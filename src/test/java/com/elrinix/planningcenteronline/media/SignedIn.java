package com.elrinix.planningcenteronline.media;

import android.content.Context;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.authorization.oauth20.StubSignIn;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.stubs.server.StubServerProcess;

/**
 * Signs in as the seeded person the way the sign-in screen does after the sign-in page's redirect
 * (keep the token, then the app's first sync) and waits for the organization and the person.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static Context signIn() throws Exception {
        StubServerProcess.ensureRunning();
        Context context = StubSignIn.signIn();
        ApiFactory.getInstance().getServiceHelper().syncPeople(context);
        OrganizationDataHelper organizations = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        PeopleDataHelper people = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        App.waitFor("the organization and the signed-in person", 30_000,
                () -> organizations.getCurrentOrganizationId(context) > 0 && people.getCurrentPersonId(context) > 0);
        return context;
    }

    /** The same on the server's seeded store: resets it first. */
    public static Context signInAfresh() throws Exception {
        StubServerProcess.reset();
        return signIn();
    }

    /** Signs in so, then opens the app from the launcher; returns the home screen. */
    public static PlanningCenterOnlineActivity openHome() throws Exception {
        signIn();
        return App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get();
    }
}
