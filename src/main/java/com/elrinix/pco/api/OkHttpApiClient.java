/*
 * Sends the app's HTTP calls through OkHttp and reduces each reply to an ApiResponseWithStatus
 * holding a status code, optional body text and rate-limit headers. Every request starts in
 * newRequestBuilder, which sets the User-Agent and hands the URL and builder to apiVersionHandler.
 * The request is then signed by requestSigner and executed synchronously on the client that
 * selectClient picks by method. Each public method first checks connectivity; when offline nothing
 * is sent. patch, get, post, delete and uploadFile send a second time only after a failing status
 * that the signer flags and a successful token refresh.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpApiClient implements ApiClient {

    /**
     * Used only in userAgent(), which gives "OkHttpApiClient/1.0".
     */
    private static final String TAG = "OkHttpApiClient";

    /**
     * Used for every method other than POST. It keeps OkHttp's default of retrying on connection
     * failure, and it has the same 30-second read timeout as clientWithoutRetry.
     */
    private final OkHttpClient client;

    // Does not retry on connection failure; used for POST requests
    private final OkHttpClient clientWithoutRetry;

    /**
     * Turns the fixed agent string from userAgent() into the User-Agent header value set on every
     * request.
     */
    private final UserAgentInfoProvider userAgentInfoProvider;

    /**
     * Adds auth to request builders, decides which status codes call for a token refresh, and
     * performs that refresh.
     */
    private final RequestSigner requestSigner;

    /**
     * Called once per request builder, after the User-Agent header is added and before the request
     * is signed.
     */
    private final ApiVersionHandler apiVersionHandler;

    public OkHttpApiClient(UserAgentInfoProvider userAgentInfoProvider, RequestSigner requestSigner, ApiVersionHandler apiVersionHandler) {
        // Two separately built clients: apart from the read timeout and the retry flag, both use
        // OkHttp's defaults.
        client =
                new OkHttpClient.Builder()
                        .readTimeout(30L, TimeUnit.SECONDS)
                        .build();

        clientWithoutRetry =
                new OkHttpClient.Builder()
                        .readTimeout(30L, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

        this.userAgentInfoProvider = userAgentInfoProvider;

        this.requestSigner = requestSigner;

        this.apiVersionHandler = apiVersionHandler;
    }


    /**
     * Bodiless DELETE signed through signRequest; selectClient sends it on the retrying client.
     */
    private Response deleteRequest(Context context, @NonNull String url) throws Exception {
        Request.Builder builder = newRequestBuilder(url).delete();
        requestSigner.signRequest(builder, context);
        Request request = builder.build();
        OkHttpClient client = selectClient("DELETE");
        return client.newCall(request).execute();
    }


    /**
     * A DELETE or POST with a JSON body, signed with the caller's tokens.
     */
    private Response withTokenAndBodyRequest(String method, Context context, @NonNull String url, @NonNull String json, @NonNull String acceptHeader, @NonNull String contentTypeHeader, @Nullable String accessToken, @Nullable String tokenSecret, @Nullable String refreshToken) throws Exception {
        // Appending the charset makes RequestBody.create encode the JSON string as UTF-8. For
        // example, "application/json" becomes "application/json; charset=utf-8" for the body,
        // while the explicit Content-Type header added below keeps the bare value.
        String requestTypeHeader = contentTypeHeader + "; charset=utf-8";
        MediaType requestMediaType = MediaType.parse(requestTypeHeader);
        Request.Builder builder = newRequestBuilder(url).method(method, RequestBody.create(requestMediaType, json));
        builder.addHeader("Accept", acceptHeader).addHeader("Content-Type", contentTypeHeader);
        // Signs with the caller's tokens rather than through signRequest.
        requestSigner.signRequestWithToken(builder, context, accessToken, tokenSecret, refreshToken);
        Request request = builder.build();
        // The method string picks the client: "DELETE" goes to the retrying client and "POST" goes
        // to clientWithoutRetry.
        OkHttpClient client = selectClient(method);
        return client.newCall(request).execute();
    }


    /**
     * Bodiless GET signed through signRequest and sent on the retrying client.
     */
    private Response getRequest(Context context, @NonNull String url) throws Exception {
        Request.Builder builder = newRequestBuilder(url).get();
        requestSigner.signRequest(builder, context);
        OkHttpClient client = selectClient("GET");
        return client.newCall(builder.build()).execute();
    }


    private Response postMultipartRequest(Context context, @NonNull String url, @NonNull Uri uri, @NonNull String name, @NonNull String filename, @NonNull String mimeType, @Nullable FileTransferProgressListener progressListener) throws Exception {

        // One form-data part, named by name and filename. Its bytes are read from the content URI
        // only when OkHttp writes the body during execute(), so progress callbacks fire while that
        // call is blocking.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        name,
                        filename,
                        new InputStreamRequestBody(
                                MediaType.parse(mimeType),
                                context.getContentResolver(),
                                uri,
                                progressListener)
                ).build();


        Request.Builder builder = newRequestBuilder(url)
                .post(body);
        requestSigner.signRequest(builder, context);
        // As a POST this goes on clientWithoutRetry, so OkHttp does not resend the upload after a
        // connection failure.
        OkHttpClient client = selectClient("POST");
        return client.newCall(builder.build()).execute();
    }



    /**
     * Same shape as postRequest, but the PATCH goes on the retrying client because only "POST"
     * selects clientWithoutRetry.
     */
    private Response patchRequest(Context context, @NonNull String url, @NonNull String json, @NonNull String acceptHeader, @NonNull String contentTypeHeader) throws Exception {
        String requestTypeHeader = contentTypeHeader + "; charset=utf-8";
        MediaType requestMediaType = MediaType.parse(requestTypeHeader);
        Request.Builder builder = newRequestBuilder(url).patch(RequestBody.create(requestMediaType, json));
        builder.addHeader("Accept", acceptHeader).addHeader("Content-Type", contentTypeHeader);
        requestSigner.signRequest(builder, context);
        Request request = builder.build();
        OkHttpClient client = selectClient("PATCH");
        return client.newCall(request).execute();
    }


    private Response postRequest(Context context, @NonNull String url, @NonNull String json, @NonNull String acceptHeader, @NonNull String contentTypeHeader) throws Exception {
        String requestTypeHeader = contentTypeHeader + "; charset=utf-8";
        MediaType requestMediaType = MediaType.parse(requestTypeHeader);
        Request.Builder builder = newRequestBuilder(url).post(RequestBody.create(requestMediaType, json));
        builder.addHeader("Accept", acceptHeader).addHeader("Content-Type", contentTypeHeader);
        requestSigner.signRequest(builder, context);
        Request request = builder.build();
        OkHttpClient client = selectClient("POST");
        return client.newCall(request).execute();
    }

    /**
     * Only the exact, case-sensitive string "POST" selects clientWithoutRetry, so "post" or "PUT"
     * get the retrying client. A subclass can change the choice by overriding isNotPostMethod.
     */
    private OkHttpClient selectClient(@NonNull String methodName) {
        return isNotPostMethod(methodName) ?
                client :
                clientWithoutRetry;
    }


    private Request.Builder newRequestBuilder(@NonNull String url) throws MalformedURLException {
        // Calling toString on a String returns the same string.
        Request.Builder builder = new Request.Builder().url(url.toString());
        builder.addHeader("User-Agent", userAgentInfoProvider.getUserAgent(userAgent()));
        // The handler gets the URL string and the builder together, after the User-Agent header is
        // set and before the caller signs.
        apiVersionHandler.prepareUrl(new OkHttpEndpointSource(url, builder));
        return builder;
    }


    /**
     * The map always holds these four keys. A header the response lacks is stored as a null value,
     * which HashMap allows.
     */
    private Map<String, String> extractRateLimitHeaders(Response response) {
        Map<String, String> requestRateInfoAndRetryAfterValues = new HashMap<>();
        requestRateInfoAndRetryAfterValues.put("X-PCO-API-Request-Rate-Limit", response.header("X-PCO-API-Request-Rate-Limit"));
        requestRateInfoAndRetryAfterValues.put("X-PCO-API-Request-Rate-Period", response.header("X-PCO-API-Request-Rate-Period"));
        requestRateInfoAndRetryAfterValues.put("X-PCO-API-Request-Rate-Count", response.header("X-PCO-API-Request-Rate-Count"));
        requestRateInfoAndRetryAfterValues.put("Retry-After", response.header("Retry-After"));
        return requestRateInfoAndRetryAfterValues;
    }

    private String userAgent() {
        return TAG + "/" + "1.0";
    }


    /**
     * Performs the refresh through the signer and returns its result; the callers resend only when
     * this is true. An InterruptedException from refreshAccessToken passes up to the caller.
     */
    private boolean shouldRefreshToken(Context context) throws InterruptedException {
        return requestSigner.refreshAccessToken(context);
    }


    /**
     * The signer alone decides which status codes lead to a refresh attempt.
     */
    private boolean isRetryableStatus(int statusCode) {
        return requestSigner.shouldRefreshAccessToken(statusCode);
    }



    @Override
    public ApiResponseWithStatus patch(Context context, @NonNull String url, @NonNull String json, @NonNull String acceptHeader, @NonNull String contentTypeHeader) throws Exception {
        // Stays 0 when offline, so the result then carries status 0 with a null body and null
        // headers.
        int statusCode = 0;
        String body = null;
        Map<String, String> headers = null;
        Response response = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            try {
                response = patchRequest(context, url, json, acceptHeader, contentTypeHeader);
                statusCode = response.code();
                headers = extractRateLimitHeaders(response);
                // The body is read for any status, so error responses also return their text. It
                // must be read before close, which releases it.
                if (response.body() != null) {
                    body = response.body().string();
                }
            } finally {
                // Closing in finally releases the connection even when reading the body throws.
                if (response != null) {
                    response.close();
                }
            }
            // At most one resend, and only for a failing status the signer flags after a
            // successful refresh. If the refresh fails, the first response's status, body and
            // headers are returned.
            if (!ApiUtils.getInstance().isSuccessCode(statusCode)) {
                if (isRetryableStatus(statusCode)) {
                    boolean isTokenRefreshed = shouldRefreshToken(context);
                    if (isTokenRefreshed) {
                        try {
                            response = patchRequest(context, url, json, acceptHeader, contentTypeHeader);
                            statusCode = response.code();
                            headers = extractRateLimitHeaders(response);
                            // The resend's status, headers and body all replace the first ones; a
                            // resend without a body sets body back to null.
                            body = response.body() != null ? response.body().string() : null;
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(statusCode, body, headers);
    }

    @Override
    public ApiResponseWithStatus get(Context context, @NonNull String url) throws Exception {
        int statusCode = 0;
        Map<String, String> headers = null;
        String body = null;
        Response response = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            try {
                response = getRequest(context, url);
                statusCode = response.code();
                headers = extractRateLimitHeaders(response);
                // Unlike patch and post, the body is kept only for success codes, so a failing GET
                // returns a null body.
                if (ApiUtils.getInstance().isSuccessCode(statusCode) && response.body() != null) {
                    body = response.body().string();
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            if (!ApiUtils.getInstance().isSuccessCode(statusCode)) {
                if (isRetryableStatus(statusCode)) {
                    boolean isTokenRefreshed = shouldRefreshToken(context);
                    if (isTokenRefreshed) {
                        try {
                            response = getRequest(context, url);
                            statusCode = response.code();
                            headers = extractRateLimitHeaders(response);
                            // The same success-only rule applies to the resend. If the resend also
                            // fails, body is still null, because the first attempt had failed too.
                            if (ApiUtils.getInstance().isSuccessCode(statusCode)) {
                                if (response.body() != null) {
                                    body = response.body().string();
                                }
                            }
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(statusCode, body, headers);
    }

    @Override
    public ApiResponseWithStatus deleteWithBody(Context context, @NonNull String url, @NonNull String json, @NonNull String acceptHeader, @NonNull String contentTypeHeader, @Nullable String accessToken, @Nullable String tokenSecret, @Nullable String refreshToken) throws Exception {
        int statusCode = 0;
        Map<String, String> headers = null;
        Response response = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            try {
                // Sent on the retrying client because the method string is "DELETE".
                response = withTokenAndBodyRequest("DELETE", context, url, json, acceptHeader, contentTypeHeader, accessToken, tokenSecret, refreshToken);
                statusCode = response.code();
                headers = extractRateLimitHeaders(response);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
        return new ApiResponseWithStatus(statusCode, null, headers);
    }

    @Override
    public ApiResponseWithStatus postWithToken(Context context, @NonNull String url, @NonNull String json, @NonNull String acceptHeader, @NonNull String contentTypeHeader, @Nullable String accessToken, @Nullable String tokenSecret, @Nullable String refreshToken) throws Exception {
        // POST signed with the caller's tokens. As with deleteWithBody, there is no refresh or
        // resend, and the body is never returned.
        int statusCode = 0;
        Map<String, String> headers = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            // try-with-resources closes the response after the status and headers are read. As a
            // POST, the request goes on clientWithoutRetry.
            try (Response response = withTokenAndBodyRequest("POST", context, url, json, acceptHeader, contentTypeHeader, accessToken, tokenSecret, refreshToken)) {
                statusCode = response.code();
                headers = extractRateLimitHeaders(response);
            }
        }
        return new ApiResponseWithStatus(statusCode, null, headers);
    }

    @Override
    public ApiResponseWithStatus post(Context context, @NonNull String url, @NonNull String json, @NonNull String acceptHeader, @NonNull String contentTypeHeader) throws Exception {
        int statusCode = 0;
        String body = null;
        Map<String, String> headers = null;
        Response response = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            try {
                // The POST goes on clientWithoutRetry, so OkHttp itself does not resend after a
                // connection failure. The refresh path below can still send the same JSON a second
                // time.
                response = postRequest(context, url, json, acceptHeader, contentTypeHeader);
                statusCode = response.code();
                headers = extractRateLimitHeaders(response);
                if (response.body() != null) {
                    body = response.body().string();
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            // Same single-resend rule as patch; the second response fully replaces the first.
            if (!ApiUtils.getInstance().isSuccessCode(statusCode)) {
                if (isRetryableStatus(statusCode)) {
                    boolean isTokenRefreshed = shouldRefreshToken(context);
                    if (isTokenRefreshed) {
                        try {
                            response = postRequest(context, url, json, acceptHeader, contentTypeHeader);
                            statusCode = response.code();
                            headers = extractRateLimitHeaders(response);
                            body = response.body() != null ? response.body().string() : null;
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(statusCode, body, headers);
    }

    @Override
    public ApiResponseWithStatus delete(Context context, @NonNull String url) throws Exception {
        int statusCode = 0;
        Map<String, String> headers = null;
        Response response = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            try {
                // Neither attempt reads the body, so the result always carries a null body.
                response = deleteRequest(context, url);
                statusCode = response.code();
                headers = extractRateLimitHeaders(response);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            if (!ApiUtils.getInstance().isSuccessCode(statusCode)) {
                if (isRetryableStatus(statusCode)) {
                    boolean isTokenRefreshed = shouldRefreshToken(context);
                    if (isTokenRefreshed) {
                        try {
                            response = deleteRequest(context, url);
                            statusCode = response.code();
                            headers = extractRateLimitHeaders(response);
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(statusCode, null, headers);
    }

    @Override
    public InputStream openStream(Context context, @NonNull String url) throws Exception {
        // The response is not closed on success: the returned stream belongs to the caller, and closing
        // it releases the connection. Returns null when offline or when the status is not a
        // success.
        InputStream responseInputStream = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            Request.Builder builder = newRequestBuilder(url).get();
            OkHttpClient client = selectClient("GET");
            Request request = builder.build();

            // Runs synchronously. A failing status here is not followed by a token refresh or
            // resend.
            Response response = client.newCall(request).execute();
            int statusCode = response.code();
            if (ApiUtils.getInstance().isSuccessCode(statusCode) && response.body() != null) {
                responseInputStream = response.body().byteStream();
            } else {
                // Closing frees the connection, since the caller gets null and never sees this
                // response.
                response.close();
            }
        }
        return responseInputStream;
    }

    @Override
    public ApiResponseWithStatus uploadFile(Context context, @NonNull String url, @NonNull Uri uri, @NonNull String fieldName, @NonNull String fileName, @NonNull String mimeType, @Nullable FileTransferProgressListener progressListener) throws Exception {
        int statusCode = 0;
        String body = null;
        Map<String, String> headers = null;
        Response response = null;
        if (ApiUtils.getInstance().isNetworkConnected(context)) {
            try {
                response = postMultipartRequest(context, url, uri, fieldName, fileName, mimeType, progressListener);
                statusCode = response.code();
                headers = extractRateLimitHeaders(response);
                // As in patch, the body text is kept for failing statuses as well as successful
                // ones.
                if (response.body() != null) {
                    body = response.body().string();
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            if (!ApiUtils.getInstance().isSuccessCode(statusCode)) {
                if (isRetryableStatus(statusCode)) {
                    boolean isTokenRefreshed = shouldRefreshToken(context);
                    if (isTokenRefreshed) {
                        try {
                            // The resend builds a new multipart body and a new
                            // InputStreamRequestBody, so the file is read again from its start and
                            // the listener's totals restart from the first chunk.
                            response = postMultipartRequest(context, url, uri, fieldName, fileName, mimeType, progressListener);
                            statusCode = response.code();
                            headers = extractRateLimitHeaders(response);
                            body = response.body() != null ? response.body().string() : null;
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(statusCode, body, headers);
    }

    /**
     * Exact, case-sensitive comparison; a null name also counts as not POST.
     */
    protected boolean isNotPostMethod(String methodName) {
        return !"POST".equals(methodName);
    }
}
