package com.elrinix.pco.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors of an API response ({"errors":[…]}), in response order.
 */
public class ApiErrors {

    private List<ApiError> apiErrors = new ArrayList<>();

    /**
     * Returns the live list; callers add to it.
     */
    public List<ApiError> getApiErrors() {
        return apiErrors;
    }

    public void setApiErrors(List<ApiError> apiErrors) {
        this.apiErrors = apiErrors;
    }

    @Override
    public String toString() {
        return "ApiErrors{apiErrors=" + apiErrors + '}';
    }
}
