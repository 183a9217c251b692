package com.elrinix.pco.authorization.oauth20;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.authorization.OAuthHelperFactory;

import org.robolectric.RuntimeEnvironment;
import org.scribe.model.Token;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * For the tests: signs in at the stand-in server as the sign-in page would (the page's redirect
 * carries the code) and hands the code to the sign-in screen's own token exchange, which keeps the
 * token with the app's controller. The screen itself and the first sync are left out.
 */
public final class StubSignIn {

    private StubSignIn() {
    }

    /** Signs in; returns the application. */
    public static Context signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, OAuthHelperFactory.getInstance().getAccessTokenController());
        return context;
    }

    /** Signs in; returns the token kept, as read from the given controller. */
    public static Token signIn(Context context, AccessTokenController tokens) throws Exception {
        boolean signedIn = false;
        // a connection of an earlier test may have gone stale meanwhile: the sign-in is tried again then
        for (int attempt = 0; attempt < 3 && !signedIn; attempt++) {
            HttpURLConnection page = (HttpURLConnection) new URL(OAuth20Constants.getAuthorizationUrl()).openConnection();
            page.setInstanceFollowRedirects(false);
            String redirect = page.getHeaderField("Location");
            page.disconnect();
            String code = redirect == null ? null : Uri.parse(redirect).getQueryParameter("code");
            try {
                signedIn = code != null && OAuth20AuthorizationActivity.exchangeCode(context, code);
            } catch (Exception e) {
                // tried again
            }
        }
        if (!signedIn) {
            throw new IllegalStateException("the stand-in server gave no token");
        }
        return tokens.loadToken(context);
    }
}
