/*
 * Image downloader for the main ImageLoader that adds OAuth request signing to connections bound
 * for the service host and leaves connections to other hosts unchanged.
 */
package com.elrinix.planningcenteronline.application;

import android.content.Context;

import com.elrinix.pco.authorization.RequestSigner;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public class ThumbnailDownloader extends BaseImageDownloader {

    private RequestSigner requestSigner;

    public ThumbnailDownloader(Context context, RequestSigner requestSigner) {
        super(context);
        this.requestSigner = requestSigner;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection urlConnection = super.createConnection(url, extra);

        // Signing is applied to the connection the base class created, before the loader connects.
        if (isServiceHost(urlConnection)) {
            try {
                requestSigner.signRequest(urlConnection, context);
            } catch (Exception e) {
                // The request goes out unsigned if signing fails
            }
        }

        return urlConnection;

    }

    private static boolean isServiceHost(HttpURLConnection urlConnection) {
        String host = urlConnection.getURL().getHost();
        if (host == null) {
            return false;
        }
        // The host is lower-cased with Locale.ROOT so matching does not depend on the device
        // language. For example, CDN.ServiceHost.Example matches, while otherservicehost.example
        // does not, because a subdomain must be preceded by a dot.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("servicehost.example") || host.endsWith(".servicehost.example");
    }

}
