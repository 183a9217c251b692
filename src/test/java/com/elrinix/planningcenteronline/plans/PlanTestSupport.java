package com.elrinix.planningcenteronline.plans;

import android.content.Context;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.media.SignedIn;

/**
 * For the tests of a plan's sections: signs in as the seeded person (what the sign-in screen does
 * after the sign-in page's redirect: keep the token, then the app's first sync) and fetches plan 101
 * ("Christmas Eve") of service type 20 as the plan screen's section navigation does when the plan
 * opens. Tests that change data reset the stand-in server first (StubServerProcess.reset()).
 */
public final class PlanTestSupport {

    public static final int SERVICE_TYPE_ID = 20;
    public static final int PLAN_ID = 101;

    private PlanTestSupport() {
    }

    /** @return the current organization id */
    public static int signInAndOpenPlan() throws Exception {
        return signInAndOpenPlan(PLAN_ID);
    }

    /** The same for another plan of service type 20 (100 "Advent Sunday"). */
    public static int signInAndOpenPlan(int planId) throws Exception {
        Context context = SignedIn.signIn();
        ApiServiceHelper api = ApiFactory.getInstance().getServiceHelper();
        OrganizationDataHelper organizations = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        int organizationId = organizations.getCurrentOrganizationId(context);
        api.fetchPlan(context, planId, SERVICE_TYPE_ID, organizationId, true);
        api.fetchServiceType(context, SERVICE_TYPE_ID, organizationId, true, true, true, true);
        api.loadPlanItemNoteCategories(context, SERVICE_TYPE_ID);
        api.fetchPlanNotes(context, planId, SERVICE_TYPE_ID, organizationId, true);
        api.fetchPlanTimes(context, planId, SERVICE_TYPE_ID, organizationId, true);
        api.fetchPlanPeople(context, SERVICE_TYPE_ID, planId);
        api.fetchPlanMetadata(context, planId, SERVICE_TYPE_ID, organizationId, true);
        api.fetchPlanAttachments(context, planId, SERVICE_TYPE_ID, organizationId, true);
        return organizationId;
    }

    /** Waits until the screen (or a dialog over it) shows the text; on a timeout says what it shows. */
    public static void waitForText(android.app.Activity screen, String text) {
        try {
            App.waitFor("\"" + text + "\"", 30_000, () -> App.texts(screen).contains(text));
        } catch (AssertionError e) {
            StringBuilder lists = new StringBuilder();
            describeLists(screen.getWindow().getDecorView(), lists);
            throw new AssertionError(e.getMessage() + "; the screen shows " + App.texts(screen) + lists);
        }
    }

    private static void describeLists(android.view.View view, StringBuilder out) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            out.append("; list ").append(list.getAdapter() == null ? "no adapter" : list.getAdapter().getItemCount() + " items")
                    .append(", ").append(list.getChildCount()).append(" shown, ").append(list.getWidth()).append("x").append(list.getHeight());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                describeLists(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits until the screen finishes; on a timeout says what it shows. */
    public static void waitForFinish(android.app.Activity screen) {
        try {
            App.waitFor("the screen to close", 30_000, screen::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows " + App.texts(screen)
                    + "; last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    + "; opened " + org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity());
        }
    }
}
