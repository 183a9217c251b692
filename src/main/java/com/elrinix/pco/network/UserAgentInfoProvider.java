package com.elrinix.pco.network;

/**
 * Builds the User-Agent header value sent with API requests.
 */
public interface UserAgentInfoProvider {

    /**
     * The full User-Agent for a client that calls itself clientName, e.g. "OkHttpApiClient/1.0".
     */
    String getUserAgent(String clientName);

    /**
     * Same as getUserAgent.
     */
    default String getUserAgentString(String clientName) {
        return getUserAgent(clientName);
    }
}
