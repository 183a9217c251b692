package com.elrinix.pco.authorization.oauth20;

import android.content.Context;

import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.authorization.OAuthHelperFactory;

import org.robolectric.RuntimeEnvironment;
import org.scribe.model.Token;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * For the tests: signs in at the stand-in server as the sign-in page would (the page's redirect
 * carries the code), exchanges the code with the app's own code and keeps the token with the given
 * controller (the app's own is OAuthHelperFactory's, which also holds it in memory).
 */
public final class StubSignIn {

    private StubSignIn() {
    }

    /** Keeps the token with the app's own controller, as the sign-in screen does; returns the application. */
    public static Context signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, OAuthHelperFactory.getInstance().getAccessTokenController());
        return context;
    }

    /** Keeps the token in the preferences the app reads it from. */
    public static Token signIn(Context context) throws Exception {
        return signIn(context, new SharedPreferencesOAuth20AccessTokenController());
    }

    public static Token signIn(Context context, AccessTokenController tokens) throws Exception {
        Token token = null;
        // a connection of an earlier test may have gone stale meanwhile: the sign-in is tried again then
        for (int attempt = 0; attempt < 3 && token == null; attempt++) {
            HttpURLConnection page = (HttpURLConnection) new URL(OAuth20Constants.getAuthorizationUrl()).openConnection();
            page.setInstanceFollowRedirects(false);
            String code = PCOOAuth20Api.getAuthorizationCode(page.getHeaderField("Location"));
            page.disconnect();
            token = code == null ? null : PCOOAuth20Api.requestAccessToken(code);
        }
        if (token == null) {
            throw new IllegalStateException("the stand-in server gave no token");
        }
        tokens.saveToken(context, token);
        return token;
    }
}
