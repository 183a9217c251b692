/*
 * Checks the API client's rules in two ways. The first uses the stub server and the app's own
 * token store: a rejected access token is refreshed and the request is sent again, a refused
 * refresh gives a 401 and a bus event, a 422 body parses into ApiErrors, and paging follows the
 * server's links. The second uses Answers, which scripts the server's replies, wrapped in
 * RateLimitingApiClient. This shows how a 429 with or without Retry-After is handled and how the
 * rate headers delay the next request.
 */
package com.elrinix.pco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.api.throttler.ChannelThrottler;
import com.elrinix.pco.api.throttler.DirectlyScheduledChannelThrottler;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/** The rules of the wired API client as the server enforces them: token refresh, error bodies, paging, rate limits. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientRulesTest {

    /**
     * Set before each test to the Robolectric application.
     */
    private Context context;
    /** the app's own token store (it also keeps the token in memory) */
    private final AccessTokenController tokens = OAuthHelperFactory.getInstance().getAccessTokenController();

    @Before
    public void startServer() throws Exception {
        // Sends Android log output to standard out so it shows in the test run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServerProcess.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Scribe's Token has no refresh-token field, so the refresh token is read from the raw JSON
     * answer kept in the token. getString throws when the field is missing.
     */
    private static String refreshTokenOf(Token token) throws Exception {
        return new JSONObject(token.getRawResponse()).getString("refresh_token");
    }

    @Test
    public void aRejectedAccessTokenIsRefreshedOnceAndTheRequestSentAgain() throws Exception {
        Token signedIn = StubSignIn.signIn(context, tokens);
        // Only the access token is replaced. The raw response, which holds a valid refresh token,
        // is kept, so the server rejects the request and the refresh then succeeds.
        tokens.saveToken(context, new Token("expired", signedIn.getSecret(), signedIn.getRawResponse()));

        Organization organization = ApiFactory.getInstance().getOrganizationApi().getOrganization(context, false);

        assertNotNull(organization);
        assertEquals("Grace Chapel", organization.getName());
        Token refreshed = tokens.loadToken(context);
        assertNotEquals("expired", refreshed.getToken());
        // A refresh replaces both tokens, so the refresh token differs from the one issued at
        // sign-in.
        assertNotEquals(refreshTokenOf(signedIn), refreshTokenOf(refreshed));
    }

    @Test
    public void aRefreshTheServerRefusesEndsInA401AndTheRefreshFailedEvent() throws Exception {
        // The stored refresh token "unknown" is one the server refuses, so the refresh fails.
        tokens.saveToken(context, new Token("expired", "", "{\"access_token\":\"expired\",\"refresh_token\":\"unknown\"}"));
        final List<ApiAccessTokenRefreshFailedEvent> events = new ArrayList<>();
        // An Otto subscriber collects the refresh-failed events. It is unregistered in the finally
        // block so it does not stay on the shared bus for later tests.
        Object subscriber = new Object() {
            @Subscribe
            public void onRefreshFailed(ApiAccessTokenRefreshFailedEvent event) {
                events.add(event);
            }
        };
        BusProvider.getBus().register(subscriber);
        try {
            ApiResponseWithStatus response = ApiFactory.getInstance().getApiClient().get(context, "https://api.app.example/services/v2/");
            // Runs the main looper's pending tasks before the events are counted.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(401, response.responseCode);
            assertNull(response.responseData);
            assertEquals(1, events.size());
            // A failed refresh leaves the stored token unchanged.
            assertEquals("expired", tokens.loadToken(context).getToken());
        } finally {
            BusProvider.getBus().unregister(subscriber);
        }
    }

    @Test
    public void aRefusedWriteGivesTheServersErrorsThroughParseApiErrors() throws Exception {
        StubSignIn.signIn(context, tokens);
        PlanNote note = new PlanNote();
        // An empty note is the invalid write. The server answers 422 with an error whose detail
        // and source parameter parseApiErrors reads out.
        note.setNote("");

        ApiResponseWrapper response = ApiFactory.getInstance().getPlansApi().createPlanNote(context, 20, 100, note);

        assertEquals(422, response.responseCode);
        ApiErrors errors = ApiUtils.getInstance().parseApiErrors(response);
        assertEquals(1, errors.getApiErrors().size());
        ApiError error = errors.getApiErrors().get(0);
        assertEquals("Content can't be blank", error.getDetail());
        assertEquals("content", error.getSource().getParameter());
    }

    /**
     * The timeout makes a paging loop that never stops fail the test instead of hanging.
     */
    @Test(timeout = 60000)
    public void pagingFollowsLinksNextAndStopsOnTheLastPage() throws Exception {
        StubSignIn.signIn(context, tokens);
        PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
        // The nanoTime tag picks out this run's notes among any others already on the plan.
        String tag = "page test " + System.nanoTime();
        // The list spans more than one page whenever the server's page size is below 30.
        for (int i = 0; i < 30; i++) {
            PlanNote note = new PlanNote();
            note.setNote(tag + " #" + i);
            assertTrue(ApiUtils.getInstance().isSuccessWrapper(plansApi.createPlanNote(context, 20, 101, note)));
        }

        List<PlanNote> notes = plansApi.fetchPlanNotes(context, 20, 101);

        Set<Integer> ids = new HashSet<>();
        Set<String> mine = new HashSet<>();
        for (PlanNote note : notes) {
            // A repeated id would mean a page was read twice. Finding all 30 tagged notes means no
            // page was skipped.
            assertTrue("a note came twice", ids.add(note.getId()));
            if (note.getNote() != null && note.getNote().startsWith(tag)) {
                mine.add(note.getNote());
            }
        }
        assertEquals(30, mine.size());
    }

    /** The server's answers, one per request, in order; what it was asked is counted. */
    private static final class Answers implements ApiClient {
        /**
         * The scripted replies, in the order they are handed out.
         */
        final List<ApiResponseWithStatus> answers = new ArrayList<>();
        /**
         * Counts every request, including those asked after the script has run out.
         */
        int asked;

        /**
         * headers are name and value pairs, so an odd count throws at headers[i + 1]. Only a 200
         * gets a body, an empty data array.
         */
        Answers then(int code, String... headers) {
            Map<String, String> h = new HashMap<>();
            for (int i = 0; i < headers.length; i += 2) {
                h.put(headers[i], headers[i + 1]);
            }
            answers.add(new ApiResponseWithStatus(code, code == 200 ? "{\"data\":[]}" : null, h));
            return this;
        }

        @Override public ApiResponseWithStatus get(Context c, String url) {
            // Past the end of the script the last answer repeats. Example: with two answers, a
            // third call returns the second and leaves asked at 3.
            return answers.get(Math.min(asked++, answers.size() - 1));
        }
        /**
         * Every request method answers like get, so any call uses up the next answer.
         */
        @Override public ApiResponseWithStatus patch(Context c, String a, String b, String d, String e) { return get(c, a); }
        @Override public ApiResponseWithStatus deleteWithBody(Context c, String a, String b, String d, String e, String f, String g, String h) { return get(c, a); }
        @Override public ApiResponseWithStatus post(Context c, String a, String b, String d, String e) { return get(c, a); }
        @Override public ApiResponseWithStatus postWithToken(Context c, String a, String b, String d, String e, String f, String g, String h) { return get(c, a); }
        @Override public ApiResponseWithStatus delete(Context c, String a) { return get(c, a); }
        /**
         * No stream is scripted, so openStream gives null.
         */
        @Override public InputStream openStream(Context c, String a) { return null; }
        @Override public ApiResponseWithStatus uploadFile(Context c, String a, Uri u, String b, String d, String e, FileTransferProgressListener l) { return get(c, a); }
    }

    /**
     * Builds a new throttler each call, with a two-thread scheduled pool and the system clock, so
     * no rate state carries over between clients.
     */
    private static RateLimitingApiClient throttled(ApiClient server) {
        return new RateLimitingApiClient(new DirectlyScheduledChannelThrottler(Executors.newScheduledThreadPool(2),
                ChannelThrottler.TimeProvider.SYSTEM), server);
    }

    @Test(timeout = 30000)
    public void a429WithRetryAfterIsSentAgainAfterTheWaitAndOneWithoutIsGivenBack() throws Exception {
        String url = "https://api.app.example/services/v2/";
        // The first reply is 429 with a one-second Retry-After, and the second is 200. The client
        // has to wait at least 1000 ms and ask twice.
        Answers busy = new Answers().then(429, "Retry-After", "1").then(200);
        long start = System.currentTimeMillis();
        assertEquals(200, throttled(busy).get(context, url).responseCode);
        assertEquals(2, busy.asked);
        assertTrue(System.currentTimeMillis() - start >= 1000);

        // Without Retry-After the 429 is handed back to the caller and nothing is sent again, so
        // the server is asked once.
        Answers refused = new Answers().then(429).then(200);
        assertEquals(429, throttled(refused).get(context, url).responseCode);
        assertEquals(1, refused.asked);
    }

    @Test(timeout = 30000)
    public void theRateTheServerReportsHoldsBackTheNextRequest() throws Exception {
        String url = "https://api.app.example/services/v2/";
        // one request per 2 seconds, as the server's headers say
        RateLimitingApiClient client = throttled(new Answers().then(200, "X-PCO-API-Request-Rate-Limit", "1", "X-PCO-API-Request-Rate-Period", "2"));
        client.get(context, url);
        long start = System.currentTimeMillis();
        client.get(context, url);
        // The server reports one request per 2 s, so the second request is held back. The check
        // only requires half that period.
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
