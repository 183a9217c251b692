/*
 * Signs outgoing HTTP calls with an OAuth 2.0 access token kept by the AccessTokenController, and
 * refreshes that token with the stored refresh token. The token goes in as an access_token query
 * parameter on a URL, or as an Authorization header on an HttpURLConnection or an OkHttp
 * Request.Builder. One static single-permit semaphore, shared by every instance, serializes token
 * reads during signing against a refresh. A caller that waited for a refresh can therefore see the
 * new token. If the refresh fails with a code that ApiUtils marks as a refresh failure, an
 * ApiAccessTokenRefreshFailedEvent is posted on the main thread.
 */
package com.elrinix.pco.authorization.oauth20;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.bus.BusProvider;

import org.scribe.model.OAuthRequest;
import org.scribe.model.ParameterList;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUrlConnectionOAuth20RequestSigner implements RequestSigner {

    private static final String LOG_TAG = HttpUrlConnectionOAuth20RequestSigner.class.getSimpleName();

    /**
     * One permit for the whole class, so at most one refresh runs at a time and signing blocks
     * until it finishes.
     */
    private static final Semaphore refreshLock = new Semaphore(1);

    private AccessTokenController accessTokenController;

    /**
     * Gates every Log.d trace in this class.
     */
    private boolean debugLogging = false;

    public HttpUrlConnectionOAuth20RequestSigner(AccessTokenController accessTokenController) {
        this.accessTokenController = accessTokenController;
    }

    /**
     * Pulls "refresh_token" out of the stored token's raw JSON response, returning null when the
     * field is absent or the JSON does not parse. The synchronized modifier locks only this
     * instance, not the shared semaphore.
     */
    private synchronized String getRefreshToken(Context context) {
        Token token = accessTokenController.loadToken(context);
        String refreshToken = null;
        try {
            refreshToken = new JSONObject(token.getRawResponse()).getString("refresh_token");
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return refreshToken;
    }

    @Override
    public String signUrl(String url, Context context) throws InterruptedException {
                if (debugLogging) Log.d(LOG_TAG, "signURL(): " + url);
        String accessToken;
        ParameterList parameters;
        refreshLock.acquire();
        try {
            parameters =
                    new ParameterList();
            accessToken = accessTokenController.loadToken(context).getToken();
            parameters.add("access_token", accessToken);
        } finally {
            refreshLock.release();
        }
        return parameters.appendTo(url);
    }

    @Override
    public boolean canSignRequests(String token, String secret, String refreshToken) {
        return !TextUtils.isEmpty(token);
    }

    @Override
    public boolean shouldRefreshAccessToken(int responseCode) {
                if (debugLogging) Log.d(LOG_TAG, "shouldRefreshAccessToken(): response code=" + responseCode);
        return ApiUtils.getInstance().isUnauthorized(responseCode);
    }

    @Override
    public boolean refreshAccessToken(Context context) throws InterruptedException {
                if (debugLogging) Log.d(LOG_TAG, "refreshAccessToken()");

        // Read before locking to serve as the baseline for spotting a refresh done by someone
        // else.
        String originalRefreshToken = getRefreshToken(context);
                if (debugLogging) Log.d(LOG_TAG, "current refresh token present=" + (originalRefreshToken != null));
        boolean refreshSuccessful = false;

        // With no refresh token there is no network call, no lock and no failure event.
        if (originalRefreshToken != null) {

            refreshLock.acquire();
                    if (debugLogging) Log.d(LOG_TAG, "acquired access token lock...");
            // Stays 0 when no request is sent or the response is null, and the failure check below
            // then sees 0.
            int responseCode = 0;
            try {
                // Re-read the token: another thread may have refreshed it while this one waited for the lock
                String refreshToken = getRefreshToken(context);
                        if (debugLogging) Log.d(LOG_TAG, "refresh token present=" + (refreshToken != null));
                if (refreshToken != null) {
                    // A different refresh token means another thread saved a new token while this
                    // one blocked, so no second request is sent.
                    if (!TextUtils.equals(originalRefreshToken, refreshToken)) {
                                if (debugLogging) Log.d(LOG_TAG, "access token was already refreshed...");
                        refreshSuccessful = true;
                    } else {
                                if (debugLogging) Log.d(LOG_TAG, "refreshing access token...");
                        Request request = new OAuthRequest(Verb.POST, OAuth20Constants.getAccessTokenEndpoint());
                        request.addPayload(String.format(OAuth20Constants.getRefreshTokenBodyFormat(), refreshToken));
                        Response response = request.send();
                        if (response != null) {
                            responseCode = response.getCode();
                            // Only 200 counts as success; any other code leaves the stored token
                            // unchanged.
                            if (responseCode == 200) {
                                refreshSuccessful = true;
                                Token returnedToken =
                                        new PCOOAuth20Api.TokenExtractor().extract(response.getBody());
                                // Saving while still holding the lock means the next waiter reads
                                // the new refresh token and takes the already-refreshed branch.
                                accessTokenController.saveToken(context, returnedToken);
                            }
                        }
                    }
                }
            } finally {
                        if (debugLogging) Log.d(LOG_TAG, "releasing access token lock...");
                refreshLock.release();
            }

                    if (debugLogging) Log.d(LOG_TAG, "refreshAccessToken() refresh status=" + refreshSuccessful);
            // Runs after the lock is released; the Handler on the main looper makes bus
            // subscribers receive the event on the main thread.
            if (!refreshSuccessful && ApiUtils.getInstance().isAccessTokenRefreshFailedResponseCode(responseCode)) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        BusProvider.getBus()
                                .post(new ApiAccessTokenRefreshFailedEvent());
                    }
                });
            }
        }
        return refreshSuccessful;
    }

    @Override
    public void signRequestWithToken(Object request, Context context, String token, String tokenSecret, String refreshToken) {
                if (debugLogging) Log.d(LOG_TAG, "signRequest()[no access token controller]: " + request);
        if (request instanceof HttpURLConnection) {
            HttpURLConnection connection = (HttpURLConnection) request;
            connection.setRequestProperty("Authorization", String.format(OAuth20Constants.getAuthorizationHeaderFormat(), token));
        } else if (request instanceof okhttp3.Request.Builder) {
            ((okhttp3.Request.Builder) request).header("Authorization", String.format(OAuth20Constants.getAuthorizationHeaderFormat(), token));
        } else {
            throw new RuntimeException("signRequest() cannot be called for " + request);
        }
    }

    @Override
    public void signRequest(Object request, Context context) throws InterruptedException {
                if (debugLogging) Log.d(LOG_TAG, "signRequest(): " + request);
        refreshLock.acquire();
        try {
            if (request instanceof HttpURLConnection) {
                HttpURLConnection connection = (HttpURLConnection) request;
                String accessToken = accessTokenController.loadToken(context).getToken();
                connection.setRequestProperty("Authorization", String.format(OAuth20Constants.getAuthorizationHeaderFormat(), accessToken));
            } else if (request instanceof okhttp3.Request.Builder) {
                String accessToken = accessTokenController.loadToken(context).getToken();
                ((okhttp3.Request.Builder) request).header("Authorization", String.format(OAuth20Constants.getAuthorizationHeaderFormat(), accessToken));
            } else {
                throw new RuntimeException("signRequest() cannot be called for " + request);
            }
        } finally {
            refreshLock.release();
        }
    }
}
