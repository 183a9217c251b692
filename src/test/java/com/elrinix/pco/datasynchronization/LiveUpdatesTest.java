package com.elrinix.pco.datasynchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.oauth20.StubSignIn;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * M1: the app starts its live-update service for the signed-in organization; when a plan item
 * changes on the server, the push channel's event makes the service's worker refetch the item
 * into the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesTest {

    private static final int SERVICE_TYPE = 20;
    private static final int PLAN = 100;
    private static final int ITEM = 1006;

    private Application app;

    @Before
    public void signInWithTheOrganizationAndPlanStored() throws Exception {
        StubServerProcess.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        StubSignIn.signIn(app, OAuthHelperFactory.getInstance().getAccessTokenController());
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notInitialized) {
            // the application class gives the configuration when it is the app's own
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        Organization organization = ApiFactory.getInstance().getOrganizationApi().getOrganization(app, true);
        OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper().saveOrganization(organization, true, app);
        PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
        PlanDataHelperFactory.getInstance().getPlans().savePlan(plansApi.fetchPlan(app, SERVICE_TYPE, PLAN), app);
    }

    /** What the app does at start (PlanningCenterOnlineActivity): the service helper starts the service. */
    private ServiceController<WebSocketSecureLiveUpdatesSynchronizationService> startLiveUpdates() throws Exception {
        ApiFactory.getInstance().getServiceHelper().refreshPlanDetails(app, 1);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the live-update service was not started", started);
        assertEquals("ACTION_ACTION_START_DATA_SYNCHRONIZATION", started.getAction());
        assertEquals(77, started.getIntExtra("organization_legacy_id", 0));
        return Robolectric.buildService(WebSocketSecureLiveUpdatesSynchronizationService.class, started).create().startCommand(0, 1);
    }

    private boolean storedTitleBecomes(PlanItemsDataHelper planItems, String title) throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PlanItem local = planItems.getPlanItem(ITEM, app);
            if (local != null && title.equals(local.getTitle())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test(timeout = 120000)
    public void aPlanItemChangedOnTheServerReachesTheLocalStore() throws Exception {
        ServiceController<WebSocketSecureLiveUpdatesSynchronizationService> service = startLiveUpdates();
        try {
            PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
            PlanItemsDataHelper planItems = PlanDataHelperFactory.getInstance().getPlanItems();
            // the socket connects in the background: a change made before it is open has no event,
            // so the change is made again until one arrives
            for (int attempt = 0; attempt < 10; attempt++) {
                PlanItem item = plansApi.fetchPlanItem(app, SERVICE_TYPE, PLAN, ITEM);
                item.setPlanId(PLAN);
                String title = "Amazing Grace " + System.nanoTime();
                item.setTitle(title);
                assertNotNull(plansApi.updatePlanItem(app, SERVICE_TYPE, item));
                if (storedTitleBecomes(planItems, title)) {
                    return;
                }
            }
            fail("no live update reached the local store");
        } finally {
            service.destroy();
        }
    }
}
