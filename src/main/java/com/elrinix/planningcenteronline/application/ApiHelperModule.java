/*
 * Exposes API settings and OAuth token handling to React Native JavaScript as a native module
 * named "ApiHelper". Every method answers through a Promise resolved with a one-key map, so
 * JavaScript reads a field such as host or accessToken from the result. The constructor fetches
 * the request signer and the user-agent provider from their factories once, and every call shares
 * them.
 */
package com.elrinix.planningcenteronline.application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;

public class ApiHelperModule
        extends ReactContextBaseJavaModule {

    /**
     * JavaScript finds the module by this name, and it also forms the product part of the user
     * agent.
     */
    private static final String MODULE_NAME = "ApiHelper";
    private static final String VERSION = "1.0";

    private RequestSigner requestSigner;

    private UserAgentInfoProvider userAgentInfoProvider;

    public ApiHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        requestSigner = OAuthHelperFactory.getInstance().getRequestSigner();
        userAgentInfoProvider = ApiFactory.getInstance().getUserAgentInfoProvider();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getApiHost(Promise promise) {
        String apiHost = ApiConstants.getApiHost();
        WritableMap params = Arguments.createMap();
        params.putString("host", apiHost);
        promise.resolve(params);
    }

    @ReactMethod
    public void getAccessToken(Promise promise) {
        String accessToken = ApiUtils.getInstance().getAccessToken(getCurrentActivity());
        WritableMap params = Arguments.createMap();
        params.putString("accessToken", accessToken);
        promise.resolve(params);

    }

    @ReactMethod
    public void refreshAccessToken(Promise promise) {
        // A false result from the signer is turned into an exception. An unsuccessful refresh and
        // any error thrown while refreshing then both reach JavaScript as a rejected promise.
        try {
            boolean wasSuccessful = requestSigner.refreshAccessToken(getCurrentActivity());
            if (wasSuccessful) {
                // The new token is read back from ApiUtils after the refresh, not returned by the
                // signer.
                String accessToken = ApiUtils.getInstance().getAccessToken(getCurrentActivity());
                WritableMap params = Arguments.createMap();
                params.putString("accessToken", accessToken);
                promise.resolve(params);

            } else {
                throw new Exception("Access token refresh failed!");
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void shouldRefreshAccessToken(int statusCode, Promise promise) {
        // The request signer alone decides for the given HTTP status code; this method only wraps
        // its answer as shouldRefresh.
        boolean shouldRefresh = requestSigner.shouldRefreshAccessToken(statusCode);
        WritableMap params = Arguments.createMap();
        params.putBoolean("shouldRefresh", shouldRefresh);
        promise.resolve(params);
    }

    @ReactMethod
    public void getUserAgent(Promise promise) {
        // Passes "ApiHelper/1.0" as the client identifier to the provider.
        String userAgent = userAgentInfoProvider.getUserAgent(MODULE_NAME + "/" + VERSION);
        WritableMap params = Arguments.createMap();
        params.putString("userAgent", userAgent);
        promise.resolve(params);
    }
}
