package com.elrinix.pco.authorization.oauth20;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.model.Token;

/**
 * The token side of the OAuth 2.0 sign-in: reading the token endpoint's JSON answer.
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
}
