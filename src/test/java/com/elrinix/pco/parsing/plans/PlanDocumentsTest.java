package com.elrinix.pco.parsing.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.authorization.oauth20.SharedPreferencesOAuth20AccessTokenController;
import com.elrinix.pco.authorization.oauth20.StubSignIn;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.parsing.ApiParserFactory;
import com.elrinix.stubs.server.StubServerProcess;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's plan parsers on what the API and the push channel send: a plan's items know their
 * plan from the list's meta.parent, and an item change pushed on the organization's live-update
 * channel reads as the event the live-update workers act on (M1).
 */
@RunWith(RobolectricTestRunner.class)
public class PlanDocumentsTest {

    private static final String PLAN = "https://api.app.example/services/v2/service_types/20/plans/100";

    private final OkHttpClient http = new OkHttpClient();
    private String accessToken;

    @Before
    public void signIn() throws Exception {
        StubServerProcess.ensureRunning();
        accessToken = StubSignIn.signIn(RuntimeEnvironment.getApplication(), new SharedPreferencesOAuth20AccessTokenController()).getToken();
    }

    private String send(String method, String url, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(url).header("Authorization", "Bearer " + accessToken);
        request.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        try (Response response = http.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void aPlansItemsCarryThePlanFromMetaParent() throws Exception {
        PlanItems items = ApiParserFactory.getInstance().getPlansParser()
                .parsePlanItems(send("GET", PLAN + "/items?include=song,arrangement,key", null));

        assertNotNull(items);
        assertFalse(items.getDataItemList().isEmpty());
        int songs = 0;
        for (PlanItem item : items.getDataItemList()) {
            assertEquals(100, item.getPlanId());
            if (item.getSongId() != 0) {
                songs++;
                assertEquals(200, item.getSongId());
            }
        }
        assertEquals(1, songs);
    }

    @Test(timeout = 30000)
    public void anItemChangedOnTheServerIsPushedAsAnItemEventTheWorkersRead() throws Exception {
        final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        // the channel the live-update service subscribes to for organization 1 (legacy id 77, secret 4242)
        WebSocketClient channel = new WebSocketClient(new URI(ApiConstants.getPushUrl()
                + "live_update_v2_77_4242/organization-1.services.v2.events.attendance")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { frames.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        channel.setSocketFactory(SSLContext.getDefault().getSocketFactory());
        channel.connectBlocking(10, TimeUnit.SECONDS);
        try {
            send("PATCH", PLAN + "/items/1007", "{\"data\":{\"type\":\"Item\",\"attributes\":{\"title\":\"Sermon\"}}}");
            String frame = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull(frame);

            JSONObject message = new JSONObject(frame);
            assertEquals("live_update_v2_77_4242", message.getString("channel"));
            JSONObject text = message.getJSONObject("text");
            assertEquals("plan", text.getString("namespace"));
            assertEquals("update_item", text.getString("event"));
            PlanItemLiveEvent event = ApiParserFactory.getInstance().getPlanLiveEventsParser()
                    .parsePlanItemLiveEvent(text.getJSONObject("data").toString());
            assertEquals("UpdateItemLiveEvent", event.getType());
            assertEquals(20, event.getServiceTypeId());
            assertEquals(100, event.getPlanId());
            assertEquals(1007, event.getItemId());
        } finally {
            channel.closeBlocking();
        }
    }
}
