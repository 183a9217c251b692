package com.elrinix.pco.datasynchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.planningcenteronline.App;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Signing in and opening the home screen starts the live-update service for the organization;
 * when a plan item changes or goes away on the server, the push channel's event makes the
 * service's worker bring the local store in line.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesTest {

    private static final int SERVICE_TYPE = 20;
    private static final int PLAN = 100;
    private static final int ITEM = 1006;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WebSocketSecureLiveUpdatesSynchronizationService> service;

    @Before
    public void freshServer() {
        StubServerProcess.reset();
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        App.closeAll();
    }

    /** The home screen asks for the service; Robolectric records the start, the system would create it. */
    private void runTheServiceTheHomeScreenStarted() {
        Intent[] started = {null};
        App.waitFor("the live-update service to be started", 30_000, () -> {
            for (Intent next; started[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null
                        && WebSocketSecureLiveUpdatesSynchronizationService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        assertEquals(77, started[0].getIntExtra("organization_legacy_id", 0));
        service = Robolectric.buildService(WebSocketSecureLiveUpdatesSynchronizationService.class, started[0]).create().startCommand(0, 1);
    }

    private static boolean within(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            App.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test(timeout = 180000)
    public void aChangedAndThenDeletedPlanItemReachesTheLocalStore() throws Exception {
        App.openSignedIn();
        runTheServiceTheHomeScreenStarted();
        PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
        PlanItemsDataHelper planItems = PlanDataHelperFactory.getInstance().getPlanItems();
        // events are only applied to plans the device keeps: the signed-in person's plan is stored at start
        App.waitFor("the person's plan to be stored", 30_000,
                () -> PlanDataHelperFactory.getInstance().getPlans().getPlanCount(PLAN, app) != 0);

        // the socket connects in the background: a change made before it is open has no event,
        // so the change is made again until one arrives
        boolean arrived = false;
        for (int attempt = 0; attempt < 10 && !arrived; attempt++) {
            PlanItem item = plansApi.fetchPlanItem(app, SERVICE_TYPE, PLAN, ITEM);
            item.setPlanId(PLAN);
            String title = "Amazing Grace " + System.nanoTime();
            item.setTitle(title);
            assertTrue(plansApi.updatePlanItem(app, SERVICE_TYPE, item) != null);
            arrived = within(4000, () -> {
                PlanItem local = planItems.getPlanItem(ITEM, app);
                return local != null && title.equals(local.getTitle());
            });
        }
        if (!arrived) {
            fail("no live update reached the local store");
        }

        assertNotNull(plansApi.removePlanItem(app, SERVICE_TYPE, PLAN, ITEM));
        assertTrue("the deleted item stayed in the local store", within(20_000, () -> planItems.getPlanItem(ITEM, app) == null));
    }
}
