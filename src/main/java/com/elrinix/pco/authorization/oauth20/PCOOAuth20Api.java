package com.elrinix.pco.authorization.oauth20;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * The token side of the OAuth 2.0 sign-in: trading an authorization code for a token and reading
 * the token endpoint's JSON answer.
 */
public class PCOOAuth20Api {

    /**
     * Reads a token endpoint answer such as
     * {"access_token":"…","token_type":"bearer","expires_in":7200,"refresh_token":"…",…}.
     * The whole body is kept as the raw response, which is where the refresh token is read from
     * later; the secret is empty, as OAuth 2.0 has none.
     */
    public static class TokenExtractor implements AccessTokenExtractor {

        @Override
        public Token extract(String response) {
            if (TextUtils.isEmpty(response)) {
                throw new OAuthException("Response body is empty, can't extract a token");
            }
            try {
                JSONObject json = new JSONObject(response);
                String accessToken = json.getString("access_token");
                return new Token(accessToken, "", response);
            } catch (JSONException e) {
                throw new OAuthException("Response body is not a token: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Sends the authorization code to the token endpoint. Returns the new token, or null when the
     * endpoint does not answer 200 or the answer holds no token. Blocks: call off the main thread.
     */
    public static Token requestAccessToken(String authorizationCode) {
        try {
            OAuthRequest request = new OAuthRequest(Verb.POST, OAuth20Constants.getAccessTokenEndpoint());
            request.addPayload(String.format(OAuth20Constants.getAccessTokenBodyFormat(), Uri.encode(authorizationCode)));
            Response response = request.send();
            if (response != null && response.getCode() == 200) {
                return new TokenExtractor().extract(response.getBody());
            }
        } catch (OAuthException e) {
            // no connection, or no token in the answer
        }
        return null;
    }

    /**
     * The "code" of a redirect to OAuth20Constants.getRedirectUri(), or null when url is not that
     * redirect or carries no code.
     */
    public static String getAuthorizationCode(String url) {
        if (url == null || !url.startsWith(OAuth20Constants.getRedirectUri())) {
            return null;
        }
        return Uri.parse(url).getQueryParameter("code");
    }
}
