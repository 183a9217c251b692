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

    /**
     * Every request method declares Exception, so callers must handle any failure. Only openStream
     * narrows this to MalformedURLException.
     */
    public ApiResponseWithStatus requestWithFourParams(Context context, String access_token, String access_type, String access_label, String access_body) throws Exception;

    public ApiResponseWithStatus requestWithId(Context context, String access_token) throws Exception ;
    public ApiResponseWithStatus requestWithEightParams(Context context, String access_token, String access_type, String access_label, String access_body, String url, String start, String end) throws Exception ;
    public ApiResponseWithStatus requestWithFiveArgs(Context context, String areaId, String planId, String token, String getStatus) throws Exception;

    public ApiResponseWithStatus requestByPath(Context context, String path) throws Exception;

    public InputStream openStream(Context context, String urlPath) throws Exception;

    public ApiResponseWithStatus uploadFile(Context context, String planDataAsJsonString, Uri uri, String contentType, String folder, String fileName, FileTransferProgressListener fileTransferProgressListener) throws Exception;
}
