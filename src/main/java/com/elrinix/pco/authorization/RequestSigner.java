package com.elrinix.pco.authorization;

import android.content.Context;

/**
 * Signs API requests with the stored credentials and refreshes them when the server rejects them.
 * A request is an HttpURLConnection or an OkHttp Request.Builder.
 */
public interface RequestSigner {

    /**
     * Returns url with the access token added as a query parameter.
     */
    String signUrl(String url, Context context) throws InterruptedException;

    /**
     * True when the given credentials can sign a request.
     */
    boolean canSignRequests(String token, String secret, String refreshToken);

    /**
     * True when a response with this code means the access token must be refreshed.
     */
    boolean shouldRefreshAccessToken(int responseCode);

    /**
     * Refreshes the stored access token; true when a usable token is stored afterwards.
     */
    boolean refreshAccessToken(Context context) throws InterruptedException;

    /**
     * Same as refreshAccessToken.
     */
    default boolean refreshTokens(Context context) throws InterruptedException {
        return refreshAccessToken(context);
    }

    /**
     * Signs the request with the given token instead of the stored one.
     */
    void signRequestWithToken(Object request, Context context, String token, String tokenSecret, String refreshToken);

    /**
     * Signs the request with the stored access token.
     */
    void signRequest(Object request, Context context) throws InterruptedException;
}
