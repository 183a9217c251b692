package com.elrinix.pco.api;

import java.net.MalformedURLException;

public interface ApiVersionHandler {
    /**
     * The builder is untyped, so implementations must cast it to the type they expect.
     */
    void prepareUrl(Object builder) throws MalformedURLException;
}
