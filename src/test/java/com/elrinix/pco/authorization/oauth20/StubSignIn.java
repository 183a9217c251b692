package com.elrinix.pco.authorization.oauth20;

import android.content.Context;

import com.elrinix.pco.authorization.AccessTokenController;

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

    /** Keeps the token in the preferences the app reads it from. */
    public static Token signIn(Context context) throws Exception {
        return signIn(context, new SharedPreferencesOAuth20AccessTokenController());
    }

    public static Token signIn(Context context, AccessTokenController tokens) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(OAuth20Constants.getAuthorizationUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String code = PCOOAuth20Api.getAuthorizationCode(page.getHeaderField("Location"));
        Token token = PCOOAuth20Api.requestAccessToken(code);
        tokens.saveToken(context, token);
        return token;
    }
}
