/*
 * Decorates an ApiClient so that each request except openStream runs as a task on a
 * ChannelThrottler while the calling thread blocks until that task finishes. Inside each task the
 * wrapped client makes the call, and the throttler's limit and window for the current person are
 * refreshed from the response headers. For most verbs the call is then repeated up to three more
 * times while the response is rate limited and carries Retry-After, sleeping that many seconds
 * before each repeat. postWithToken skips the retry loop, and openStream bypasses the throttler
 * altogether.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.api.throttler.ChannelThrottler;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Wraps another ApiClient. Every request except openStream runs as a task on the throttler, keyed
 * by peopleDataHelper.getCurrentPersonId(context). A request is retried when the server reports rate
 * limiting and sends a Retry-After header.
 */
public class RateLimitingApiClient implements ApiClient {

    /**
     * Shared scheduler: every throttled call is queued under the current person's id, and
     * applyRateLimitHeaders adjusts that same channel's limit and window.
     */
    private final ChannelThrottler throttler;
    /**
     * Performs each HTTP request; this class only adds scheduling, header bookkeeping and retries
     * around it.
     */
    private final ApiClient apiClient;
    /**
     * Taken from the factory when the object is built rather than passed in; its current person id
     * is the channel key for both scheduling and limit updates.
     */
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();


    public RateLimitingApiClient(ChannelThrottler throttler, ApiClient apiClient) {
        this.throttler = throttler;
        this.apiClient = apiClient;
    }

    /**
     * Returns the Retry-After header as whole seconds, or 0 when the map or the header is absent:
     * "5" gives 5. Only the plain seconds form is parsed; any other text, such as a date, makes
     * Integer.valueOf throw NumberFormatException, which escapes from the task's call.
     */
    private int parseRetryAfter(Map<String, String> headers) {
        String retryAfter = null;
        if (headers != null && headers.get("Retry-After") != null) {
            retryAfter = headers.get("Retry-After");
        }
        int retries = 0;
        if (retryAfter != null) {
            int numSeconds = Integer.valueOf(retryAfter).intValue();
            retries = numSeconds;
        }
        return retries;
    }

    /**
     * Checks presence only; the retry loops use it as a guard, so a rate-limited response without
     * the header is returned at once instead of being retried after a 0-second sleep.
     */
    private boolean hasRetryAfter(Map<String, String> headers) {
        boolean hasRetryAfter = false;
        if (headers != null && headers.get("Retry-After") != null) {
            hasRetryAfter = true;
        }
        return hasRetryAfter;
    }

    /**
     * Feeds the server's advertised quota back into the throttler for the current person: the
     * limit header becomes the request count and the period header becomes the window. Each value
     * is applied only if it is all digits, so "-1" or "1.5" is ignored while "100" sets a limit of
     * 100; a null map changes nothing.
     */
    private void applyRateLimitHeaders(Context context, String url, Map<String, String> headers) {
        if (headers != null) {
            String count = headers.get("X-PCO-API-Request-Rate-Limit");
            if (count != null) {
                if (TextUtils.isDigitsOnly(count)) {
                    throttler.setLimit(peopleDataHelper.getCurrentPersonId(context), Integer.valueOf(count));
                }
            }
            String windows = headers.get("X-PCO-API-Request-Rate-Period");
            if (windows != null) {
                if (TextUtils.isDigitsOnly(windows)) {
                    throttler.setWindow(peopleDataHelper.getCurrentPersonId(context), Integer.valueOf(windows));
                }
            }
            String current = headers.get("X-PCO-API-Request-Rate-Count");
        }

    }

    /**
     * Blocks the worker thread running the task; 3 gives Thread.sleep(3000).
     */
    private void sleepSeconds(int seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException iE) {
            // Restores the interrupt flag before rethrowing, so code further up can still see the
            // interruption; the unchecked exception ends call() and reaches the caller through
            // get().
            Thread.currentThread().interrupt();
            throw new RuntimeException(iE);
        }
    }

    /**
     * Throttled PATCH with the shared retry policy; the caller waits on get() until every attempt
     * is done, so a request that stays rate limited holds the thread for the sum of the
     * Retry-After delays.
     */
    @Override
    public ApiResponseWithStatus patch(Context context, String url, String json, String acceptHeader, String contentTypeHeader) throws InterruptedException, ExecutionException {
        // The person id is read once, at scheduling time, so the whole task, retries included, is
        // queued on that person's channel.
        return throttler.schedule(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {
                ApiResponseWithStatus response = apiClient.patch(context, url, json, acceptHeader, contentTypeHeader);
                // Headers are applied before the retry check, so even a rate-limited reply updates
                // the throttler.
                applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                // Retry at most three times while the server is rate limiting and tells how long to wait
                int attempts = 0;
                // attempts counts retries only, so at most four calls are made. Example: if every
                // reply is rate limited with Retry-After 2, calls go out at about 0, 2, 4 and 6
                // seconds, and the fourth reply is returned as it is, still rate limited.
                while (ApiUtils.getInstance().isRateLimited(response.responseCode) && hasRetryAfter(response.rateLimitingHeaderInfo) && attempts < 3) {
                    sleepSeconds(parseRetryAfter(response.rateLimitingHeaderInfo));
                    response = apiClient.patch(context, url, json, acceptHeader, contentTypeHeader);
                    applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                    attempts++;
                }
                return response;
            }
            // Labels the task with its verb and url whenever the task is turned into a string.
            @Override
            public String toString() {
                return "PATCH: url=" + url;
            }
        }).get();
    }

    /**
     * Throttled GET; the result is returned without checking other status codes, so callers still
     * see errors in responseCode.
     */
    @Override
    public ApiResponseWithStatus get(Context context, String url) throws InterruptedException, ExecutionException {
        return throttler.schedule(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {
                // Same request, header update and retry sequence as patch.
                ApiResponseWithStatus response = apiClient.get(context, url);
                applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                int attempts = 0;
                while (ApiUtils.getInstance().isRateLimited(response.responseCode) && hasRetryAfter(response.rateLimitingHeaderInfo) && attempts < 3) {
                    sleepSeconds(parseRetryAfter(response.rateLimitingHeaderInfo));
                    response = apiClient.get(context, url);
                    applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                    attempts++;
                }
                return response;
            }
            @Override
            public String toString() {
                return "GET: url=" + url;
            }
        }).get();
    }

    /**
     * Throttled DELETE with a body; the token values are passed unchanged on the first call and on
     * every retry.
     */
    @Override
    public ApiResponseWithStatus deleteWithBody(Context context, String url, String json, String acceptHeader, String contentTypeHeader, String accessToken, String tokenSecret, String refreshToken) throws InterruptedException, ExecutionException {
        return throttler.schedule(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {
                ApiResponseWithStatus response = apiClient.deleteWithBody(context, url, json, acceptHeader, contentTypeHeader, accessToken, tokenSecret, refreshToken);
                applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                int attempts = 0;
                while (ApiUtils.getInstance().isRateLimited(response.responseCode) && hasRetryAfter(response.rateLimitingHeaderInfo) && attempts < 3) {
                    sleepSeconds(parseRetryAfter(response.rateLimitingHeaderInfo));
                    response = apiClient.deleteWithBody(context, url, json, acceptHeader, contentTypeHeader, accessToken, tokenSecret, refreshToken);
                    applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                    attempts++;
                }
                return response;
            }
            @Override
            public String toString() {
                return "DELETE[no auth]: url=" + url;
            }
        }).get();
    }

    /**
     * Unlike the other verbs, a POST with tokens gets a single attempt: its headers still update
     * the throttler, but a rate-limited response goes straight back to the caller.
     */
    @Override
    public ApiResponseWithStatus postWithToken(Context context, String url, String json, String acceptHeader, String contentTypeHeader, String accessToken, String tokenSecret, String refreshToken) throws InterruptedException, ExecutionException {
        return throttler.schedule(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {
                ApiResponseWithStatus response = apiClient.postWithToken(context, url, json, acceptHeader, contentTypeHeader, accessToken, tokenSecret, refreshToken);
                applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                return response;
            }
            @Override
            public String toString() {
                return "POST[no auth]: url=" + url;
            }
        }).get();
    }

    /**
     * Throttled POST; the same json body is sent again on each retry, up to four sends in total.
     */
    @Override
    public ApiResponseWithStatus post(Context context, String url, String json, String acceptHeader, String contentTypeHeader) throws InterruptedException, ExecutionException {
        return throttler.schedule(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {
                ApiResponseWithStatus response = apiClient.post(context, url, json, acceptHeader, contentTypeHeader);
                applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                int attempts = 0;
                while (ApiUtils.getInstance().isRateLimited(response.responseCode) && hasRetryAfter(response.rateLimitingHeaderInfo) && attempts < 3) {
                    sleepSeconds(parseRetryAfter(response.rateLimitingHeaderInfo));
                    response = apiClient.post(context, url, json, acceptHeader, contentTypeHeader);
                    applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                    attempts++;
                }
                return response;
            }
            @Override
            public String toString() {
                return "POST: url=" + url;
            }
        }).get();
    }

    /**
     * Throttled DELETE using the shared retry policy.
     */
    @Override
    public ApiResponseWithStatus delete(Context context, String url) throws InterruptedException, ExecutionException {
        return throttler.schedule(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {
                ApiResponseWithStatus response = apiClient.delete(context, url);
                applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                int attempts = 0;
                while (ApiUtils.getInstance().isRateLimited(response.responseCode) && hasRetryAfter(response.rateLimitingHeaderInfo) && attempts < 3) {
                    sleepSeconds(parseRetryAfter(response.rateLimitingHeaderInfo));
                    response = apiClient.delete(context, url);
                    applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                    attempts++;
                }
                return response;
            }
            @Override
            public String toString() {
                return "DELETE: url=" + url;
            }
        }).get();
    }

    /**
     * Streams bypass the throttler and the retries, so they neither wait for the channel nor
     * update its limits.
     */
    @Override
    public InputStream openStream(Context context, String url) throws Exception {
        return apiClient.openStream(context, url);
    }

    /**
     * Throttled multipart upload with the same retry policy; the uri, field name, file name and
     * listener are reused by every attempt.
     */
    @Override
    public ApiResponseWithStatus uploadFile(final Context context, final String url, Uri uri, String fieldName, String fileName, String mimeType, final FileTransferProgressListener progressListener) throws InterruptedException, ExecutionException {
        return throttler.schedule(peopleDataHelper.getCurrentPersonId(context), new Callable<ApiResponseWithStatus>() {
            @Override
            public ApiResponseWithStatus call() throws Exception {
                // Each retry repeats the whole upload call with the same uri and
                // progressListener.
                ApiResponseWithStatus response = apiClient.uploadFile(context, url, uri, fieldName, fileName, mimeType, progressListener);
                applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                int attempts = 0;
                while (ApiUtils.getInstance().isRateLimited(response.responseCode) && hasRetryAfter(response.rateLimitingHeaderInfo) && attempts < 3) {
                    sleepSeconds(parseRetryAfter(response.rateLimitingHeaderInfo));
                    response = apiClient.uploadFile(context, url, uri, fieldName, fileName, mimeType, progressListener);
                    applyRateLimitHeaders(context, url, response.rateLimitingHeaderInfo);
                    attempts++;
                }
                return response;
            }
            @Override
            public String toString() {
                return "POST[multipart]: url=" + url;
            }
        }).get();
    }
}
