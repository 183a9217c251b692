/*
 * Checks that the plan sync job applies a queued live-update event to the local store. Setup
 * resets the server and signs in. It then stores the organization, plan 100 and item 1005 locally,
 * in that order. Each test changes the server or the store, puts one JSON event on the service's
 * static queue and calls the job's work method directly. It then asserts what the local store
 * holds.
 */
package com.elrinix.pco.datasynchronization.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.authorization.oauth20.StubSignIn;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background sync job takes a live-update message from its queue and brings the local
 * store in line with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanDataSynchronizationServiceTest {

    private static final int SERVICE_TYPE = 20;
    private static final int PLAN = 100;
    private static final int ITEM = 1005;

    private Context context;
    private PlansApi plansApi;
    private PlanItemsDataHelper planItems;

    @Before
    public void planIsStoredLocally() throws Exception {
        // Routes Robolectric's log output to standard output, so the app's log lines show in the
        // test run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServerProcess.reset();
        context = StubSignIn.signIn();
        // as after sign-in: the organization with its service types is stored first (the plans refer to them)
        Organization organization = ApiFactory.getInstance().getOrganizationApi().getOrganization(context, true);
        OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper().saveOrganization(organization, true, context);
        plansApi = ApiFactory.getInstance().getPlansApi();
        planItems = PlanDataHelperFactory.getInstance().getPlanItems();
        PlanDataHelperFactory.getInstance().getPlans().savePlan(plansApi.fetchPlan(context, SERVICE_TYPE, PLAN), context);
        PlanItem item = plansApi.fetchPlanItem(context, SERVICE_TYPE, PLAN, ITEM);
        // The plan id is set before saving so that the stored item belongs to plan 100, the plan
        // the events name.
        item.setPlanId(PLAN);
        planItems.savePlanItemOperation(item, SERVICE_TYPE, null, context);
    }

    /**
     * The message must be offered to the static queue before the work runs, since the job reads
     * its event from there. The work method is called directly with the action and organization id
     * 1, and the test asserts right after it returns.
     */
    private void handle(String action, String message) {
        PlanDataSynchronizationService.planItemsQueue.offer(message);
        PlanDataSynchronizationService service = Robolectric.buildService(PlanDataSynchronizationService.class).create().get();
        service.onHandleWork(new Intent(action).putExtra("organization_id", 1));
    }

    private static String itemEvent(String type) {
        return itemEvent(type, PLAN, ITEM);
    }

    /**
     * For example, itemEvent("DestroyItemLiveEvent") gives a DestroyItemLiveEvent event with id
     * "1005" and attributes service_type_id 20, plan_id 100 and item_id 1005.
     */
    private static String itemEvent(String type, int plan, int item) {
        return "{\"type\":\"" + type + "\",\"id\":\"" + item + "\",\"attributes\":{\"service_type_id\":" + SERVICE_TYPE
                + ",\"plan_id\":" + plan + ",\"item_id\":" + item + "}}";
    }

    @Test
    public void anItemUpdateEventFetchesTheItemIntoTheLocalStore() {
        PlanItem onServer = plansApi.fetchPlanItem(context, SERVICE_TYPE, PLAN, ITEM);
        onServer.setPlanId(PLAN);
        // The nano-time suffix makes the title differ from any earlier value, so a match proves
        // the job fetched the updated item.
        String title = "Welcome " + System.nanoTime();
        onServer.setTitle(title);
        assertNotNull(plansApi.updatePlanItem(context, SERVICE_TYPE, onServer));

        // The server copy already has the new title, so the local title can only match if the
        // update event made the job fetch the item again.
        handle("UPDATE_PLAN_ITEMS", itemEvent("UpdateItemLiveEvent"));

        assertEquals(title, planItems.getPlanItem(ITEM, context).getTitle());
    }

    @Test
    public void aDestroyEventRemovesTheLocalItemOnly() {
        // Confirms setup stored the item, so the null check after the event reflects the removal
        // itself.
        assertNotNull(planItems.getPlanItem(ITEM, context));

        handle("UPDATE_PLAN_ITEMS", itemEvent("DestroyItemLiveEvent"));

        assertNull(planItems.getPlanItem(ITEM, context));
        // the server keeps it: the event only changes the local copy
        assertNotNull(plansApi.fetchPlanItem(context, SERVICE_TYPE, PLAN, ITEM));
    }

    @Test
    public void anEventForAPlanTheDeviceDoesNotKeepIsLeftAlone() {
        // plan 101 was never stored here: its item is not fetched into the local store
        handle("UPDATE_PLAN_ITEMS", itemEvent("UpdateItemLiveEvent", 101, 1015));

        // Item 1015 is a plan 101 item, and plan 101 is not stored locally, so a null here shows
        // the event was ignored.
        assertNull(planItems.getPlanItem(1015, context));
    }
}
