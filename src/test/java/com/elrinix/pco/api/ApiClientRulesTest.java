package com.elrinix.pco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.oauth20.ApiAccessTokenRefreshFailedEvent;
import com.elrinix.pco.authorization.oauth20.StubSignIn;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.ApiError;
import com.elrinix.pco.models.ApiErrors;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.stubs.server.StubServerProcess;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.scribe.model.Token;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules of the wired API client (api.md §0, §2): token refresh, error bodies, paging. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientRulesTest {

    private Context context;
    /** the app's own token store (it also keeps the token in memory) */
    private final AccessTokenController tokens = OAuthHelperFactory.getInstance().getAccessTokenController();

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServerProcess.ensureRunning();
        context = RuntimeEnvironment.getApplication();
    }

    private static String refreshTokenOf(Token token) throws Exception {
        return new JSONObject(token.getRawResponse()).getString("refresh_token");
    }

    @Test
    public void aRejectedAccessTokenIsRefreshedOnceAndTheRequestSentAgain() throws Exception {
        Token signedIn = StubSignIn.signIn(context, tokens);
        tokens.saveToken(context, new Token("expired", signedIn.getSecret(), signedIn.getRawResponse()));

        Organization organization = ApiFactory.getInstance().getOrganizationApi().getOrganization(context, false);

        assertNotNull(organization);
        assertEquals("Grace Chapel", organization.getName());
        Token refreshed = tokens.loadToken(context);
        assertNotEquals("expired", refreshed.getToken());
        assertNotEquals(refreshTokenOf(signedIn), refreshTokenOf(refreshed));
    }

    @Test
    public void aRefreshTheServerRefusesEndsInA401AndTheRefreshFailedEvent() throws Exception {
        tokens.saveToken(context, new Token("expired", "", "{\"access_token\":\"expired\",\"refresh_token\":\"unknown\"}"));
        final List<ApiAccessTokenRefreshFailedEvent> events = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onRefreshFailed(ApiAccessTokenRefreshFailedEvent event) {
                events.add(event);
            }
        };
        BusProvider.getBus().register(subscriber);
        try {
            ApiResponseWithStatus response = ApiFactory.getInstance().getApiClient().requestWithId(context, "https://api.app.example/services/v2/");
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(401, response.responseCode);
            assertNull(response.responseData);
            assertEquals(1, events.size());
            assertEquals("expired", tokens.loadToken(context).getToken());
        } finally {
            BusProvider.getBus().unregister(subscriber);
        }
    }

    @Test
    public void aRefusedWriteGivesTheServersErrorsThroughParseApiErrors() throws Exception {
        StubSignIn.signIn(context, tokens);
        PlanNote note = new PlanNote();
        note.setNote("");

        ApiResponseWrapper response = ApiFactory.getInstance().getPlansApi().createPlanNote(context, 20, 100, note);

        assertEquals(422, response.responseCode);
        ApiErrors errors = ApiUtils.getInstance().parseApiErrors(response);
        assertEquals(1, errors.getApiErrors().size());
        ApiError error = errors.getApiErrors().get(0);
        assertEquals("Content can't be blank", error.getDetail());
        assertEquals("content", error.getSource().getParameter());
    }

    @Test(timeout = 60000)
    public void pagingFollowsLinksNextAndStopsOnTheLastPage() throws Exception {
        StubSignIn.signIn(context, tokens);
        PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
        String tag = "page test " + System.nanoTime();
        for (int i = 0; i < 30; i++) {
            PlanNote note = new PlanNote();
            note.setNote(tag + " #" + i);
            assertTrue(ApiUtils.getInstance().isSuccessWrapper(plansApi.createPlanNote(context, 20, 101, note)));
        }

        List<PlanNote> notes = plansApi.fetchPlanNotes(context, 20, 101);

        Set<Integer> ids = new HashSet<>();
        Set<String> mine = new HashSet<>();
        for (PlanNote note : notes) {
            assertTrue("a note came twice", ids.add(note.getId()));
            if (note.getNote() != null && note.getNote().startsWith(tag)) {
                mine.add(note.getNote());
            }
        }
        assertEquals(30, mine.size());
    }
}
