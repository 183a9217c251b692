package com.elrinix.pco.authorization;

import com.elrinix.pco.authorization.oauth20.HttpUrlConnectionOAuth20RequestSigner;
import com.elrinix.pco.authorization.oauth20.SharedPreferencesOAuth20AccessTokenController;

/**
 * Process-wide source of the OAuth 2.0 token controller and request signer. Every signer made here
 * works on the one shared token controller.
 */
public class OAuthHelperFactory {

    private static final Object lockAccessTokenController = new Object();

    private static final Object lockRequestSigner = new Object();

    private static class OAuthHelperFactoryHolder {
        private static OAuthHelperFactory instance = new OAuthHelperFactory();
    }

    public static OAuthHelperFactory getInstance() {
        return OAuthHelperFactoryHolder.instance;
    }

    private AccessTokenController accessTokenController;

    private RequestSigner requestSigner;

    private OAuthHelperFactory() {
    }

    public AccessTokenController getAccessTokenController() {
        synchronized (lockAccessTokenController) {
            if (accessTokenController == null) {
                accessTokenController = new SharedPreferencesOAuth20AccessTokenController();
            }
        }
        return accessTokenController;
    }

    /**
     * The shared signer.
     */
    public RequestSigner getRequestSigner() {
        synchronized (lockRequestSigner) {
            if (requestSigner == null) {
                requestSigner = createRequestSigner();
            }
        }
        return requestSigner;
    }

    /**
     * A new signer on the shared token controller.
     */
    public RequestSigner createRequestSigner() {
        return new HttpUrlConnectionOAuth20RequestSigner(getAccessTokenController());
    }
}
