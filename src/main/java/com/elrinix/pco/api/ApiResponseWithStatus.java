package com.elrinix.pco.api;

import java.util.Map;

/**
 * Unparsed response body kept with its status code and the rate limiting headers, before any model
 * parsing.
 */
public class ApiResponseWithStatus {

    final public int responseCode;
    final public String responseData;
    /**
     * Stored as passed in. This class neither copies nor wraps the map.
     */
    final public Map<String, String> rateLimitingHeaderInfo;

    public ApiResponseWithStatus(int responseCode, String responseData, Map<String, String> rateLimitingHeaderInfo) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.rateLimitingHeaderInfo = rateLimitingHeaderInfo;
    }

    @Override
    public String toString() {
        return "ApiResponseWithStatus{" +
                "responseCode=" + responseCode +
                ", responseData='" + responseData + '\'' +
                ", apiRateLimitingHeaderInfo=" + rateLimitingHeaderInfo +
                '}';
    }
}
