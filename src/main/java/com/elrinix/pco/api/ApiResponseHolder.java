package com.elrinix.pco.api;

/**
 * Holds the parsed data of an online API call together with the response code
 * of that call.
 *
 * @param <T> the type of the parsed data
 */
public class ApiResponseHolder<T> {

    /**
     * ApiUtils.isSuccessResponse and isNotFoundResponse read this code. responseData may be null
     * because the constructor does not check it.
     */
    final public int responseCode;
    final public T responseData;

    public ApiResponseHolder(int responseCode, T responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return "ApiResponseWrapper [responseCode=" + responseCode + ", responseData=" + responseData
                + "]";
    }
}
