/*
 * Supplies the transport for HttpUrlConnectionApiClient through OkHttp's HttpURLConnection bridge,
 * and adds PATCH with the same one-retry flow as the base POST. POST goes through a client with
 * retryOnConnectionFailure turned off; every other method uses a default client. Both clients are
 * static and built lazily, once each, under separate locks, so all instances share them. On
 * runtimes without modern TLS support, each client is limited to TLS 1.1 and 1.2 and given a
 * LegacyTLSSocketFactory.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.TlsVersion;

public class OkHttpUrlConnectionApiClient extends HttpUrlConnectionApiClient {

    private static final String TAG = "OkHttpUrlConnectionApiClient";

    /**
     * Each instance wraps the shared static clients in its own factory objects; only the clients
     * are shared.
     */
    private final OkUrlFactory urlFactory;
    private final OkUrlFactory noRetryUrlFactory;

    private static OkHttpClient client;
    private static OkHttpClient noRetryClient;
    private static final Object clientLock = new Object();
    private static final Object noRetryClientLock = new Object();

    public OkHttpUrlConnectionApiClient(UserAgentInfoProvider userAgentInfoProvider, RequestSigner requestSigner, ApiVersionHandler apiVersionHandler) {
        super(userAgentInfoProvider, requestSigner, apiVersionHandler);
        urlFactory = new OkUrlFactory(createClient());
        noRetryUrlFactory = new OkUrlFactory(createNoRetryClient());
    }

    /*
     * Shared client, created only once
     */
    private OkHttpClient createClient() {
        // Holding the lock across the null check and the assignment keeps concurrent constructors
        // from building two clients.
        synchronized (clientLock) {
            if (client == null) {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                if (!AndroidRuntimeUtils.hasModernTlsSupport())  {
                    configureTls(clientBuilder);
                }
                client = clientBuilder.build();
            }
        }
        return client;
    }

    @Override
    public ApiResponseWithStatus patch(Context context, String url, String json, String acceptHeader, String contentTypeHeader) throws IOException, InterruptedException {
        HttpURLConnection conn = null;
        int responseCode = 0;
        String responseBody = null;
        Map<String, String> rateLimitHeaders  = null;
        boolean canReadData = ApiUtils.getInstance().isNetworkConnected(context);
        if (canReadData) {
            conn = openPatch(context, url, json, acceptHeader, contentTypeHeader);
            responseCode = conn.getResponseCode();
            rateLimitHeaders = getRateLimitHeaders(conn);
            try {
                InputStream is = conn.getInputStream();
                responseBody = readString(is, "UTF-8");
            } catch (IOException ioe) {
                InputStream err = conn.getErrorStream();
                responseBody = readString(err, "UTF-8");
            }
            if (!ApiUtils.getInstance().isSuccessCode(responseCode)) {
                // Retries once after a successful token refresh, re-sending the same JSON through
                // a newly signed connection.
                if (isUnauthorized(responseCode) && canRefreshSignature(context)) {
                    conn = openPatch(context, url, json, acceptHeader, contentTypeHeader);
                    responseCode = conn.getResponseCode();
                    rateLimitHeaders = getRateLimitHeaders(conn);
                    try {
                        InputStream is = conn.getInputStream();
                        responseBody = readString(is, "UTF-8");
                    } catch (IOException ioe) {
                        InputStream err = conn.getErrorStream();
                        responseBody = readString(err, "UTF-8");
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseCode, responseBody, rateLimitHeaders);
    }

    private HttpURLConnection openPatch(Context context, String url, String body, String accept, String contentType) throws IOException, InterruptedException {
        // java.net.HttpURLConnection's own setRequestMethod rejects PATCH. It is accepted here
        // only because createConnection returns OkHttp's implementation.
        HttpURLConnection urlConnection = openConnection(url, "PATCH");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Accept", accept);
        urlConnection.setRequestProperty("Content-Type", contentType);
        signRequest(context, urlConnection);
        byte[] bodyBytes = body.getBytes("UTF-8");
        urlConnection.setFixedLengthStreamingMode(bodyBytes.length);
        OutputStream out = urlConnection.getOutputStream();
        out.write(bodyBytes);
        out.close();
        return urlConnection;
    }

    @Override
    protected HttpURLConnection createConnection(URL url, String method) {
        // "POST" goes to the no-retry client, so a POST is not resent automatically after a
        // connection failure. Any other method, e.g. "PATCH" or null, uses the default client.
        return isNotPostMethod(method) ? urlFactory.open(url) : noRetryUrlFactory.open(url);
    }

    private void configureTls(OkHttpClient.Builder clientBuilder) {
        // Keeps the MODERN_TLS cipher suites but narrows the allowed protocols to TLS 1.1 and 1.2.
        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .build();

        clientBuilder.connectionSpecs(Collections.singletonList(cs));
        try {
            // If the legacy socket factory can't be created, the error is only logged. The builder
            // keeps its default socket factory, while the connection specs stay narrowed.
            clientBuilder.sslSocketFactory(new LegacyTLSSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException kme) {
            Log.e(tag, "Error setting up SSL on HTTP client: " + kme.getMessage());
        }
    }

    private OkHttpClient createNoRetryClient() {
        synchronized (noRetryClientLock) {
            if (noRetryClient == null) {
                OkHttpClient.Builder noRetryClientBuilder = new OkHttpClient.Builder();
                // With this off, OkHttp does not silently retry a request after a connection
                // failure. Only the POST path uses this client.
                noRetryClientBuilder.retryOnConnectionFailure(false);
                if (!AndroidRuntimeUtils.hasModernTlsSupport()) {
                    configureTls(noRetryClientBuilder);
                }
                noRetryClient = noRetryClientBuilder.build();
            }
        }
        return noRetryClient;
    }

    @Override
    protected String getUserAgentName() {
        // Passed to the user agent provider as the client name, giving
        // "OkHttpUrlConnectionApiClient/1.0".
        return TAG + "/1.0";
    }
}
