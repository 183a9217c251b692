package com.elrinix.pco.authorization.oauth20;

import android.net.Uri;

import com.elrinix.pco.api.ApiConstants;

/**
 * Where and how the app signs in with OAuth 2.0 (authorization code flow). The authorization page
 * and the token endpoint are on the API host, so they follow the staging flag of ApiConstants.
 */
public final class OAuth20Constants {

    private static final String AUTHORIZATION_PATH = "/oauth/authorize";

    private static final String ACCESS_TOKEN_PATH = "/oauth/token";

    private static final String CLIENT_ID = "services-android";

    /**
     * The scheme is the app's package name, in lower case as the WebView hands redirects over.
     */
    private static final String REDIRECT_URI = "com.elrinix.planningcenter://oauth/callback";

    private OAuth20Constants() {
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    /**
     * The page the sign-in WebView loads; after sign-in it redirects to this URI with a "code"
     * query parameter (or "error").
     */
    public static String getRedirectUri() {
        return REDIRECT_URI;
    }

    public static String getAuthorizationEndpoint() {
        return "https://" + ApiConstants.getApiHost() + AUTHORIZATION_PATH;
    }

    /**
     * The authorization page with response_type, client_id and redirect_uri.
     */
    public static String getAuthorizationUrl() {
        return Uri.parse(getAuthorizationEndpoint()).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build()
                .toString();
    }

    public static String getAccessTokenEndpoint() {
        return "https://" + ApiConstants.getApiHost() + ACCESS_TOKEN_PATH;
    }

    /**
     * Form body that trades an authorization code for a token; the one argument is the
     * URL-encoded code.
     */
    public static String getAccessTokenBodyFormat() {
        // the encoded parts are escaped, as the result is a format string
        return ("grant_type=authorization_code&code=%s&client_id=" + Uri.encode(CLIENT_ID).replace("%", "%%")
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI).replace("%", "%%"));
    }

    /**
     * Form body that trades a refresh token for a new token; the one argument is the refresh
     * token.
     */
    public static String getRefreshTokenBodyFormat() {
        return "grant_type=refresh_token&refresh_token=%s";
    }

    /**
     * Value of the Authorization header; the one argument is the access token.
     */
    public static String getAuthorizationHeaderFormat() {
        return "Bearer %s";
    }
}
