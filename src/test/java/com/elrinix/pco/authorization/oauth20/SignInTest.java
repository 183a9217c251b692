package com.elrinix.pco.authorization.oauth20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.scribe.model.Token;

import java.net.HttpURLConnection;
import java.net.URL;

/** The sign-in page's redirect carries a code; the app exchanges it for a token and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startServer() {
        StubServerProcess.ensureRunning();
    }

    private static String redirectFromSignInPage() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(OAuth20Constants.getAuthorizationUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void theCodeFromTheRedirectIsExchangedForATokenThatIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String code = PCOOAuth20Api.getAuthorizationCode(redirectFromSignInPage());
        assertNotNull(code);

        Token token = PCOOAuth20Api.requestAccessToken(code);
        assertNotNull(token);
        SharedPreferencesOAuth20AccessTokenController controller = new SharedPreferencesOAuth20AccessTokenController();
        assertFalse(controller.hasToken(context));
        controller.saveToken(context, token);
        assertTrue(controller.hasToken(context));
        assertEquals(token.getToken(), controller.loadToken(context).getToken());
    }

    @Test
    public void aUsedOrUnknownCodeGivesNoToken() throws Exception {
        String code = PCOOAuth20Api.getAuthorizationCode(redirectFromSignInPage());
        assertNotNull(PCOOAuth20Api.requestAccessToken(code));
        assertNull(PCOOAuth20Api.requestAccessToken(code));
        assertNull(PCOOAuth20Api.getAuthorizationCode("https://elsewhere.example/?code=1"));
    }
}
