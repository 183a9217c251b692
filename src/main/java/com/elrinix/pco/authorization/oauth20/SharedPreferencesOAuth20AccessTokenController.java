/*
 * Keeps one OAuth token in the app's default shared preferences as a JSON string under the key
 * "oauth_20_token", with an in-memory copy in front of it. saveToken writes the JSON and then
 * caches the token. loadToken returns the cached token, or decodes the stored JSON on first use.
 * clearToken drops both copies, and hasToken reports whether either one exists.
 */
package com.elrinix.pco.authorization.oauth20;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import org.scribe.model.Token;

import com.elrinix.pco.authorization.AccessTokenController;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesOAuth20AccessTokenController implements AccessTokenController {

    /**
     * Static, so every instance of this class shares it; save, load and clear are serialized
     * across all instances, while the cached token below is per instance.
     */
    private static final Object lock = new Object();

    private String logTag = SharedPreferencesOAuth20AccessTokenController.class.getSimpleName();

    private Token accessToken;

    /**
     * Encodes the token's three parts as JSON fields named token, secret and raw_response;
     * loadToken reads back exactly these names. apply() queues the disk write without waiting for
     * it.
     */
    private void storeToken(Context context, Token accessToken) throws JSONException {
        JSONObject encodedAccessToken = new JSONObject();
        encodedAccessToken.put("token", accessToken.getToken());
        encodedAccessToken.put("secret", accessToken.getSecret());
        encodedAccessToken.put("raw_response", accessToken.getRawResponse());

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("oauth_20_token", encodedAccessToken.toString())
                .apply();
    }

    @Override
    public void clearToken(Context context) {
        synchronized (lock) {
            // Nothing is touched when neither a cached nor a stored token exists, so clearing
            // twice is harmless.
            if (hasToken(context)) {
                accessToken = null;
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .remove("oauth_20_token")
                        .apply();
            }
        }
    }

    @Override
    public void saveToken(Context context, Token token) {
        synchronized (lock) {
            try {
                storeToken(context, token);
                // The cache is set only after storeToken returns, so an encoding failure is logged
                // and the previous cached token stays in place.
                accessToken = token;
            } catch (Exception e) {
                Log.e(logTag, "Error while setting access token: " + e.getMessage());
            }
        }
    }

    @Override
    public Token loadToken(Context context) {
        synchronized (lock) {
            if (accessToken == null) {
                // Decoding happens only on a cache miss with a stored entry; any parse or
                // missing-field error is logged and the method returns null.
                if (hasToken(context)) {
                    try {
                        String encodedAccessToken = PreferenceManager.getDefaultSharedPreferences(context).getString("oauth_20_token", "");
                        JSONObject decodedAccessToken = new JSONObject(encodedAccessToken);
                        accessToken = new Token(
                                decodedAccessToken.getString("token"),
                                decodedAccessToken.getString("secret"),
                                decodedAccessToken.getString("raw_response")
                        );
                    } catch (Exception e) {
                        Log.e(logTag, "Error while getting access token: " + e.getMessage());
                    }
                }
            }
        }
        return accessToken;
    }

    @Override
    public boolean hasToken(Context context) {
        // Checks the cache first, so a token saved in this instance counts even before the
        // preference write reaches disk.
        return accessToken != null || PreferenceManager.getDefaultSharedPreferences(context)
                .contains("oauth_20_token");
    }

}
