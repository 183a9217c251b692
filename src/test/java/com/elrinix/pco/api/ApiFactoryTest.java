/*
 * Signs in against the stub server before each test and then goes through ApiFactory the way other
 * modules do. It reads the seeded organization, changes a plan's title, writes the plan back and
 * reads it again.
 */
package com.elrinix.pco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.authorization.oauth20.StubSignIn;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library-style API of the shared module, as other modules use it through ApiFactory. */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private Context context;

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        // StubSignIn.signIn() returns the signed-in context that every call below uses.
        context = StubSignIn.signIn();
    }

    @Test
    public void theClientReadsTheSeededOrganizationAndAWriteIsReadBack() {
        Organization organization = ApiFactory.getInstance().getOrganizationApi().getOrganization(context, false);
        assertNotNull(organization);
        assertEquals("Grace Chapel", organization.getName());

        PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
        Plan plan = plansApi.fetchPlan(context, 20, 101);
        // The nanoTime suffix keeps the title from matching one left by an earlier run, so the
        // read-back proves this write.
        String title = "Christmas Eve " + System.nanoTime();
        plan.setPlanTitle(title);
        assertTrue(ApiUtils.getInstance().isSuccessWrapper(plansApi.updatePlan(context, 20, 101, plan)));

        // The plan is fetched again instead of checking the object that was sent.
        assertEquals(title, plansApi.fetchPlan(context, 20, 101).getPlanTitle());
    }
}
