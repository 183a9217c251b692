/*
 * Sends HTTP requests over HttpURLConnection and returns the status, the body and the rate-limit
 * headers: signed GET, POST, DELETE and multipart upload, token-signed POST and DELETE with a
 * body, and an unsigned streaming GET. Each public request method checks connectivity first. When
 * offline it returns status 0 with a null body and null headers, or a null stream. Every request
 * except the streaming GET is built by openConnection. That method gets the transport from the
 * subclass's createConnection, then applies the user agent, 30-second timeouts, the method and the
 * API version header. GET, POST, DELETE and upload retry once when the signer flags the status and
 * manages to refresh. The token-signed calls never retry.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpUrlConnectionApiClient implements ApiClient {

    /**
     * Holds the runtime class's simple name, so each subclass logs under its own name.
     */
    protected String tag;
    private UserAgentInfoProvider userAgentInfoProvider;
    private RequestSigner requestSigner;
    private ApiVersionHandler apiVersionHandler;

    public HttpUrlConnectionApiClient(UserAgentInfoProvider userAgentInfoProvider, RequestSigner requestSigner, ApiVersionHandler apiVersionHandler) {
        this.tag = getClass().getSimpleName();
        this.userAgentInfoProvider = userAgentInfoProvider;
        this.requestSigner = requestSigner;
        this.apiVersionHandler = apiVersionHandler;
    }

    /*
     * Finds the input stream length by incrementally reading to get the length
     */
    private long getStreamLength(Context context, Uri uri) throws Exception {
        long length = 0;
        InputStream is = context.getContentResolver().openInputStream(uri);
        // openInputStream returns null when the content provider can't supply a stream; failing
        // early keeps a null stream out of the read loop.
        if (is == null) {
            throw new Exception("Unable to get input stream for URI " + uri);
        }
        byte[] buffer = new byte[4096];
        try {
            // Reads and discards the whole content only to count bytes, 4096 at a time; e.g.
            // 10,000 bytes arrive as 4096 + 4096 + 1808. The upload later opens the same URI again
            // for the real content.
            for (int n; (n = is.read(buffer)) != -1; length += n) {
            }
        } finally {
            is.close();
        }
        return length;
    }

    /*
     * Consume the rest of the response, falling back to the error stream
     */
    private void consumeResponse(HttpURLConnection urlConnection) throws IOException {
        try {
            // getInputStream throws IOException for error statuses, so in that case the body is
            // drained from the error stream instead. Either way the content is discarded.
            ApiUtils.getInstance().readBytes(urlConnection.getInputStream());
        } catch (IOException ioe) {
            // just consume stream if error present
            ApiUtils.getInstance().readBytes(urlConnection.getErrorStream());
        }
    }

    /**
     * Signs after the method and headers are set and before connect(), because request properties
     * can't be changed once the connection is open.
     */
    private HttpURLConnection openDelete(Context context, String url) throws IOException, InterruptedException {
        HttpURLConnection urlConnection = openConnection(url, "DELETE");
        urlConnection.setDoInput(true);
        signRequest(context, urlConnection);
        urlConnection.connect();
        return urlConnection;
    }

    /**
     * Opens a DELETE or POST with a body, signed with the caller's tokens.
     */
    private HttpURLConnection openWithTokenAndBody(String method, Context context, String url, String body, String accept, String contentType, String accessToken, String tokenSecret, String refreshToken) throws IOException {
        HttpURLConnection urlConnection = openConnection(url, method);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Accept", accept);
        urlConnection.setRequestProperty("Content-Type", contentType);
        // Signing must come before getOutputStream, which starts the request; headers added
        // afterwards would be rejected.
        signRequestWithBody(context, urlConnection, accessToken, tokenSecret, refreshToken);
        byte[] bodyBytes = body.getBytes("UTF-8");
        // The fixed length is the UTF-8 byte count, not the String length; e.g. "é" is 1 char but
        // 2 bytes, so using body.length() would cut the body short.
        urlConnection.setFixedLengthStreamingMode(bodyBytes.length);
        OutputStream out = urlConnection.getOutputStream();
        out.write(bodyBytes);
        out.close();
        return urlConnection;
    }

    /**
     * Bypasses openConnection: uses the platform's URL.openConnection instead of createConnection,
     * and adds neither the API version header nor a signature.
     */
    private HttpURLConnection openGet(String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
        urlConnection.setRequestProperty("User-Agent", userAgentInfoProvider.getUserAgent(getUserAgentName()));
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setRequestMethod("GET");
        return urlConnection;
    }

    /**
     * Each call builds a new connection and signs it again, so a retry after a token refresh
     * carries the new credentials.
     */
    private HttpURLConnection openSignedGet(Context context, String url) throws IOException, InterruptedException {
        HttpURLConnection urlConnection = openConnection(url, "GET");
        urlConnection.setDoInput(true);
        signRequest(context, urlConnection);
        urlConnection.connect();
        return urlConnection;
    }

    private HttpURLConnection openMultipartPost(Context context, String url, Uri uri, String fieldName, String fileName, String mimeType, FileTransferProgressListener progressListener) throws Exception {
        String charset = "UTF-8";
        // The boundary is a run of dashes plus the current time in milliseconds. It must not occur
        // inside the file bytes, or the parts would be split at the wrong place.
        String boundary = "---------------------------" + System.currentTimeMillis();
        // The length is measured before the connection is opened, so an unreadable URI fails
        // before any request goes out.
        long length = getStreamLength(context, uri);
        HttpURLConnection urlConnection = openConnection(url, "POST");
        HttpUrlConnectionMultipartUtility multipart = new HttpUrlConnectionMultipartUtility(boundary, charset, progressListener);
        urlConnection.setRequestProperty("Accept-Charset", charset);
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        // Signed before the multipart writer calls getOutputStream, while headers can still be
        // set.
        signRequest(context, urlConnection);
        // Opens a second stream on the URI for the actual bytes. Its length must equal the one
        // measured above, because the fixed-length body total is built from it.
        multipart.addFilePart(context.getContentResolver().openInputStream(uri), length, fieldName, fileName, mimeType);
        multipart.addFooter();
        multipart.writeTo(urlConnection);
        return urlConnection;
    }

    private HttpURLConnection openPost(Context context, String url, String body, String accept, String contentType) throws IOException, InterruptedException {
        HttpURLConnection urlConnection = openConnection(url, "POST");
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
    public ApiResponseWithStatus get(Context context, String url) throws IOException, InterruptedException {
        HttpURLConnection conn = null;
        int responseCode = 0;
        String responseBody = null;
        Map<String, String> rateLimitHeaders  = null;
        // When offline, the method returns status 0 with a null body and null headers, and makes
        // no request.
        boolean canReadData = ApiUtils.getInstance().isNetworkConnected(context);
        if (canReadData) {
            conn = openSignedGet(context, url);
            responseCode = conn.getResponseCode();
            rateLimitHeaders = getRateLimitHeaders(conn);
            // Only a success status gets its body read. An error body is drained and discarded, so
            // responseBody stays null on any failure.
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                InputStream is = conn.getInputStream();
                responseBody = readString(is, "UTF-8");
            } else {
                consumeResponse(conn);
                // Retries once, and only when the signer flags the status and its refresh
                // succeeds. A failed refresh returns the first response as it stands.
                if (isUnauthorized(responseCode) && canRefreshSignature(context)) {
                    // The second attempt replaces the status and headers of the first, even if it
                    // fails again; no third attempt is made.
                    conn = openSignedGet(context, url);
                    responseCode = conn.getResponseCode();
                    rateLimitHeaders = getRateLimitHeaders(conn);
                    if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                        InputStream is = conn.getInputStream();
                        responseBody = readString(is, "UTF-8");
                    } else {
                        consumeResponse(conn);
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseCode, responseBody, rateLimitHeaders);
    }


    @Override
    public ApiResponseWithStatus deleteWithBody(Context context, String url, String json, String acceptHeader, String contentTypeHeader, String accessToken, String tokenSecret, String refreshToken) throws IOException {
        HttpURLConnection conn = null;
        int responseCode = 0;
        String responseBody = null;
        Map<String, String> rateLimitHeaders  = null;
        boolean canReadData = ApiUtils.getInstance().isNetworkConnected(context);
        if (canReadData) {
            conn = openWithTokenAndBody("DELETE", context, url, json, acceptHeader, contentTypeHeader, accessToken, tokenSecret, refreshToken);
            responseCode = conn.getResponseCode();
            rateLimitHeaders = getRateLimitHeaders(conn);
            consumeResponse(conn);
        }
        return new ApiResponseWithStatus(responseCode, responseBody, rateLimitHeaders);
    }

    @Override
    public ApiResponseWithStatus postWithToken(Context context, String url, String json, String acceptHeader, String contentTypeHeader, String accessToken, String tokenSecret, String refreshToken) throws IOException {
        int responseCode = 0;
        Map<String, String> rateLimitHeaders  = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            // Signed with the caller's tokens, with no retry on an unauthorized status.
            HttpURLConnection conn = openWithTokenAndBody("POST", context, url, json, acceptHeader, contentTypeHeader, accessToken, tokenSecret, refreshToken);
            responseCode = conn.getResponseCode();
            rateLimitHeaders = getRateLimitHeaders(conn);
            consumeResponse(conn);
        }
        // The body is always drained and discarded, so the result carries only the status and the
        // rate-limit headers.
        return new ApiResponseWithStatus(responseCode, null, rateLimitHeaders);
    }

    @Override
    public ApiResponseWithStatus uploadFile(Context context, String url, Uri uri, String fieldName, String fileName, String mimeType, FileTransferProgressListener progressListener) throws Exception {
        HttpURLConnection conn = null;
        int responseCode = 0;
        String responseBody = null;
        Map<String, String> rateLimitHeaders  = null;
        boolean canReadData = ApiUtils.getInstance().isNetworkConnected(context);
        if (canReadData) {
            conn = openMultipartPost(context, url, uri, fieldName, fileName, mimeType, progressListener);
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
                if (isUnauthorized(responseCode) && canRefreshSignature(context)) {
                    // The retry rebuilds the whole multipart request, reading the URI twice more:
                    // once for the length and once for the content. The progress listener
                    // therefore counts from zero again.
                    conn = openMultipartPost(context, url, uri, fieldName, fileName, mimeType, progressListener);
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

    @Override
    public ApiResponseWithStatus post(Context context, String url, String json, String acceptHeader, String contentTypeHeader) throws IOException, InterruptedException {
        HttpURLConnection conn = null;
        int responseCode = 0;
        String responseBody = null;
        Map<String, String> rateLimitHeaders  = null;
        boolean canReadData = ApiUtils.getInstance().isNetworkConnected(context);
        if (canReadData) {
            conn = openPost(context, url, json, acceptHeader, contentTypeHeader);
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
                if (isUnauthorized(responseCode) && canRefreshSignature(context)) {
                    conn = openPost(context, url, json, acceptHeader, contentTypeHeader);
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

    @Override
    public ApiResponseWithStatus delete(Context context, String url) throws IOException, InterruptedException {
        HttpURLConnection conn = null;
        int responseCode = 0;
        String responseBody = null;
        Map<String, String> rateLimitHeaders  = null;
        boolean canReadData = ApiUtils.getInstance().isNetworkConnected(context);
        if (canReadData) {
            conn = openDelete(context, url);
            responseCode = conn.getResponseCode();
            rateLimitHeaders = getRateLimitHeaders(conn);
            consumeResponse(conn);
            if (!ApiUtils.getInstance().isSuccessCode(responseCode)) {
                if (isUnauthorized(responseCode) && canRefreshSignature(context)) {
                    conn = openDelete(context, url);
                    responseCode = conn.getResponseCode();
                    rateLimitHeaders = getRateLimitHeaders(conn);
                    consumeResponse(conn);
                }
            }
        }
        return new ApiResponseWithStatus(responseCode, responseBody, rateLimitHeaders);
    }

    @Override
    public InputStream openStream(Context context, String url) throws IOException {
        boolean canReadData = ApiUtils.getInstance().isNetworkConnected(context);
        InputStream responseStream = null;
        HttpURLConnection conn = null;
        if (canReadData) {
            conn = openGet(url);
            conn.setDoInput(true);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                responseStream = conn.getInputStream();
            } else {
                consumeResponse(conn);
            }
        }
        return responseStream;
    }

    /**
     * createConnection runs first so the subclass can pick a transport by method. prepareUrl runs
     * last because it reads the URL path; e.g. a path starting /people/v2/ gets its version header
     * there.
     */
    protected HttpURLConnection openConnection(String url, String method) throws MalformedURLException, ProtocolException {
        HttpURLConnection urlConnection = createConnection(new URL(url), method);
        urlConnection.setRequestProperty("User-Agent", userAgentInfoProvider.getUserAgent(getUserAgentName()));
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setRequestMethod(method);
        apiVersionHandler.prepareUrl(urlConnection);
        return urlConnection;
    }

    /**
     * Receives the method as well as the URL, so an implementation can pick a different transport
     * per method.
     */
    protected abstract HttpURLConnection createConnection(URL url, String method);

    protected abstract String getUserAgentName();


    /**
     * The map always holds these four keys. A value is null when the response lacks that header,
     * because getHeaderField returns null for absent fields.
     */
    protected Map<String, String> getRateLimitHeaders(HttpURLConnection response) {
        Map<String, String> rateLimitHeaders = new HashMap<>();
        rateLimitHeaders.put("X-PCO-API-Request-Rate-Limit", response.getHeaderField("X-PCO-API-Request-Rate-Limit"));
        rateLimitHeaders.put("X-PCO-API-Request-Rate-Period", response.getHeaderField("X-PCO-API-Request-Rate-Period"));
        rateLimitHeaders.put("X-PCO-API-Request-Rate-Count", response.getHeaderField("X-PCO-API-Request-Rate-Count"));
        rateLimitHeaders.put("Retry-After", response.getHeaderField("Retry-After"));
        return rateLimitHeaders;
    }

    /**
     * True for null and for any method other than exactly "POST", and the match is case-sensitive;
     * e.g. "post" or "PATCH" gives true.
     */
    protected boolean isNotPostMethod(String method) {
        return !((method != null) && method.equals("POST"));
    }

    /**
     * Closes the stream in finally, even when reading or decoding throws. A null stream is not
     * closed here and goes on to readBytes as it is.
     */
    protected String readString(InputStream inputStream, String charset) throws IOException {
        try {
            return new String(ApiUtils.getInstance().readBytes(inputStream), charset);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * @return true if the request signer was able to refresh its credentials
     */

    protected boolean canRefreshSignature(Context context) throws InterruptedException {
        boolean successfullyRefreshed = false;

        // Each call is a fresh refresh attempt by the signer and may block, as the declared
        // InterruptedException shows.
        successfullyRefreshed = requestSigner.refreshAccessToken(context);

        return successfullyRefreshed;
    }

    protected boolean isUnauthorized(int responseCode) {
        // The signer decides which status codes trigger a refresh and retry; this is not a fixed
        // status check.
        return requestSigner.shouldRefreshAccessToken(responseCode);
    }

    protected void signRequest(Context context, HttpURLConnection urlConnection) throws InterruptedException {
        requestSigner.signRequest(urlConnection, context);
    }

    protected void signRequestWithBody(Context context, HttpURLConnection urlConnection, String accessToken, String tokenSecret, String refreshToken) {
        // Uses the tokens the caller passes rather than the signer's own, and unlike signRequest
        // it declares no InterruptedException.
        requestSigner.signRequestWithToken(urlConnection, context, accessToken, tokenSecret, refreshToken);
    }
}
