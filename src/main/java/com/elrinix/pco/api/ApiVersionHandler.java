package com.elrinix.pco.api;

import java.net.MalformedURLException;

public interface ApiVersionHandler {
    /**
     * The endpoint source is untyped, so implementations must cast it to the type they expect.
     */
    void prepareUrl(Object endpointSource) throws MalformedURLException;
}
