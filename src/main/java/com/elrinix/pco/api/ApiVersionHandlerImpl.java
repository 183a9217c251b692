/*
 * Sets the X-PCO-API-Version header on a connection from its URL path: one value for paths under
 * /services/v2/, another for /people/v2/, and none for other, empty or missing paths.
 */
package com.elrinix.pco.api;

import android.text.TextUtils;

import java.net.URL;
import java.net.URLConnection;

public class ApiVersionHandlerImpl implements ApiVersionHandler {

    @Override
    public void prepareUrl(Object endpointSource) {
        // The argument must be a URLConnection; any other type throws ClassCastException here.
        final URLConnection connection = (URLConnection) endpointSource;
        final URL url = connection.getURL();
        if (url != null  && !TextUtils.isEmpty(url.getPath())) {
            if (url.getPath().startsWith("/services/v2/")) {
                connection.setRequestProperty("X-PCO-API-Version", "2018-11-01");
            } else if (url.getPath().startsWith("/people/v2/")) {
                connection.setRequestProperty("X-PCO-API-Version", "2020-07-22");
            }
        }
    }
}
