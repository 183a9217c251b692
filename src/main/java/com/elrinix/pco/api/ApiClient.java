/*
 * Declares the HTTP operations the API layer needs: JSON requests by method, a raw stream
 * download, and a file upload with progress reports. Each takes an Android Context and may throw
 * any Exception.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;

import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * Api Client agreement
 */
public interface ApiClient {

    public ApiResponseWithStatus patch(Context context, String url, String json, String acceptHeader, String contentTypeHeader) throws Exception;

    public ApiResponseWithStatus get(Context context, String url) throws Exception ;
    /**
     * Unlike delete and post, this and postWithToken take an access token, a token secret and a
     * refresh token on each call, alongside the JSON body and the Accept and Content-Type header
     * values.
     */
    public ApiResponseWithStatus deleteWithBody(Context context, String url, String json, String acceptHeader, String contentTypeHeader, String accessToken, String tokenSecret, String refreshToken) throws Exception ;
    public ApiResponseWithStatus post(Context context, String url, String json, String acceptHeader, String contentTypeHeader) throws Exception;
    public ApiResponseWithStatus postWithToken(Context context, String url, String json, String acceptHeader, String contentTypeHeader, String accessToken, String tokenSecret, String refreshToken) throws Exception;

    public ApiResponseWithStatus delete(Context context, String url) throws Exception;

    /**
     * Returns a bare InputStream rather than an ApiResponseWithStatus, so reading and closing it
     * are left to the caller.
     */
    public InputStream openStream(Context context, String url) throws Exception;

    public ApiResponseWithStatus uploadFile(Context context, String url, Uri uri, String fieldName, String fileName, String mimeType, FileTransferProgressListener progressListener) throws Exception;
}
