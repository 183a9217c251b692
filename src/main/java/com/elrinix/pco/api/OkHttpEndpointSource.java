/*
 * Bundles a request's URL string with its builder so both reach ApiVersionHandler.prepareUrl
 * together.
 */
package com.elrinix.pco.api;

import okhttp3.Request;

public class OkHttpEndpointSource {

    public final String url;
    public final Request.Builder requestBuilder;

    public OkHttpEndpointSource(String url, Request.Builder requestBuilder) {
        this.url = url;
        this.requestBuilder = requestBuilder;
    }
}
