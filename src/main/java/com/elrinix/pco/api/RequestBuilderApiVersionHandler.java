/*
 * Tags outgoing OkHttp requests with an API version header chosen by the URL's path prefix, so it
 * must run before the builder builds the request.
 */
package com.elrinix.pco.api;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Request;

public class RequestBuilderApiVersionHandler implements ApiVersionHandler {

    @Override
    public void prepareUrl(Object endpointSource) throws MalformedURLException {
        // Only OkHttpEndpointSource carries both the url and the builder this handler needs; any
        // other source is rejected with a RuntimeException.
        if (!(endpointSource instanceof OkHttpEndpointSource)) {
            throw new RuntimeException("Cannot process endpoint source: " + endpointSource);
        }
        OkHttpEndpointSource requestInfo = (OkHttpEndpointSource)endpointSource;
        String urlString = requestInfo.url;
        URL url = new URL(urlString);
        Request.Builder builder = requestInfo.requestBuilder;
        if (!TextUtils.isEmpty(url.getPath())) {
            if (url.getPath().startsWith("/services/v2/")) {
                builder.addHeader("X-PCO-API-Version", "2018-11-01");
            } else if (url.getPath().startsWith("/people/v2/")) {
                builder.addHeader("X-PCO-API-Version", "2022-01-05");
            } else if (url.getPath().startsWith("/chat/v2/")) {
                builder.addHeader("X-PCO-API-Version", "2018-08-01");
            }
        }
    }
}
