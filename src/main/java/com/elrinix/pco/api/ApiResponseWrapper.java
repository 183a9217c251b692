package com.elrinix.pco.api;

/**
 * Untyped result. ApiUtils.parseApiErrors casts responseData to String when responseCode is 422.
 */
public class ApiResponseWrapper {

    final public int responseCode;
    final public Object responseData;

    public ApiResponseWrapper(int responseCode, Object responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return "ApiResponseWrapper [responseCode=" + responseCode + ", responseData=" + responseData
                + "]";
    }

}
