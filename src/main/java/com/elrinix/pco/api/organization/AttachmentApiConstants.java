/*
 * Builds HTTPS endpoint URLs from the API host that ApiConstants supplies.
 */
package com.elrinix.pco.api.organization;

import com.elrinix.pco.api.ApiConstants;

public class AttachmentApiConstants extends ApiConstants {

    public static final String getBaseUrl() {
        return "https://" + getApiHost();
    }

    public static final String getSkipFilterUrl() {
        return getBaseUrl() + "/services/v2/people/%d/skip_filter";
    }
}
