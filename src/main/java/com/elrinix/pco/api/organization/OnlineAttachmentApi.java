/*
 * Sends attachment and file requests to a remote JSON API through the injected ApiClient and turns
 * the replies into models with the injected SharedParser. Each method builds its URL from
 * AttachmentApiConstants or ApiConstants, usually with the attachment's API link, sends one
 * request and checks the status with ApiUtils. Exceptions thrown inside each request block are
 * caught and logged, so callers see failure as a null result or a zero status code. The two
 * injected collaborators are the only shared state, and no method relies on another having run
 * first.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.AttachmentParams;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.File;
import com.elrinix.pco.models.FileMetaData;
import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.SkippedAttachment;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnlineAttachmentApi extends BaseApi implements AttachmentApi {

    private String logTag = OnlineAttachmentApi.class.getSimpleName();

    private ApiClient apiClient;

    /**
     * Builds every JSON request body except the empty ones and parses every response body into
     * models.
     */
    private SharedParser sharedParser;

    public OnlineAttachmentApi(ApiClient apiClient, SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.sharedParser = sharedParser;
    }

    /**
     * Posts the skip flag to the attachment's "/skip" endpoint and returns only the HTTP status
     * code; the response body is ignored.
     */
    @Override
    public int updateAttachmentSkip(Context context, Attachment attachment, boolean shouldSkip) {
        ApiResponseWithStatus postResponse = null;
        try {
            String url = AttachmentApiConstants.getBaseUrl() + attachment.getApiLink() + "/skip";
            String json = sharedParser.buildSkipBody(shouldSkip);
            String contentType = "application/json";
            String acceptHeader = contentType;
            postResponse = apiClient.post(context, url, json, contentType, acceptHeader);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to set attachment skip: " + e.getMessage(), e);
        }
        // Stays 0 when the request threw or the client returned no response, so callers can tell
        // "no answer" apart from any real status.
        int responseCode = 0;
        if (postResponse != null) {
            responseCode = postResponse.responseCode;
        }
        return responseCode;
    }


    /**
     * Sends a PATCH with the serialized params. On a success code the wrapper holds the parsed
     * Attachment, or null if the body was absent; on any other code it holds the raw body, so the
     * server's error text reaches the caller. Null is returned if any step throws, including
     * reading the code of a null response.
     */
    @Override
    public ApiResponseWrapper updateAttachment(Context context, Attachment attachment, AttachmentParams attachmentParams) {
        ApiResponseWrapper responseWrapper = null;
        try {
            String url = AttachmentApiConstants.getBaseUrl() + attachment.getApiLink();
            String json = sharedParser.serializeAttachmentParams(attachmentParams);
            String contentType = "application/json";
            String acceptHeader = contentType;
            ApiResponseWithStatus postResponse = apiClient.patch(context, url, json, contentType, acceptHeader);
            if (ApiUtils.getInstance().isSuccessCode(postResponse.responseCode)) {
                Attachment updatedAttachment = null;
                String responseData = postResponse.responseData;
                if (responseData != null) {
                    updatedAttachment = sharedParser.parseAttachment(responseData);
                }
                responseWrapper = new ApiResponseWrapper(postResponse.responseCode, updatedAttachment);
            } else {
                responseWrapper = new ApiResponseWrapper(postResponse.responseCode, postResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update attachment: " + e.getMessage(), e);
        }
        return responseWrapper;

    }

    /**
     * Posts the attachments and plan id as a Skip body to the skip-filter URL, with songId
     * formatted in under Locale.US so the digits stay ASCII. The result is not a subset of the
     * input list: each entry is a new Attachment that carries only the id of one skipped
     * attachment. Null is returned when the request fails, the status is not a success, or the
     * body does not parse into a container.
     */
    @Override
    public List<Attachment> filterAttachments(Context context, int songId, List<Attachment> attachments, int planId) {
        List<Attachment> filteredAttachments = null;
        String rawSkipsBody = null;
        int responseCode = 0;
        try {
            Skip skip = Skip.createSkip(attachments, planId);
            String body = sharedParser.serializeSkip(skip);
            ApiResponseWithStatus getResponse = apiClient.post(context, String.format(Locale.US, AttachmentApiConstants.getSkipFilterUrl(), songId), body, "application/json", "application/json");
            rawSkipsBody = getResponse.responseData;
            responseCode = getResponse.responseCode;

        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get attachment skips: " + e.getMessage(), e);
        }
        // Parsing happens outside the try block, so an exception thrown by the parser or while
        // reading the list here propagates to the caller instead of being logged.
        if (ApiUtils.getInstance().isSuccessCode(responseCode) && rawSkipsBody != null) {
            BaseModelContainer<SkippedAttachment> container = sharedParser.parseSkipContainer(rawSkipsBody);
            if (container != null) {
                List<SkippedAttachment> skippedAttachments = container.getDataItemList();
                filteredAttachments = new ArrayList<>();
                for(SkippedAttachment skippedAttachment : skippedAttachments) {
                    Attachment attachment = new Attachment();
                    attachment.setId(skippedAttachment.getAttachmentId());
                    filteredAttachments.add(attachment);
                }
            }
        }
        return filteredAttachments;
    }

    /**
     * Posts empty JSON to the attachment's "/last_played" endpoint and returns the lastPlayedOn
     * value from the parsed reply. It returns null on a failed request, a non-success status or an
     * unparsable body.
     */
    @Override
    public String getConvertedUrl(Context context, Attachment attachment) {
        String singleUseDownloadUrl = null;
        String rawLastPlayedBody = null;
        int responseCode = 0;
        try {
            String url = AttachmentApiConstants.getBaseUrl() + attachment.getApiLink() + "/last_played";
            String json = ApiUtils.getInstance().getEmptyJson();
            String contentType = "application/json";
            String acceptHeader = contentType;
            ApiResponseWithStatus getResponse = apiClient.post(context, url, json, contentType, acceptHeader);
            rawLastPlayedBody = getResponse.responseData;
            responseCode = getResponse.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get attachment last played: " + e.getMessage(), e);
        }
        // A threw request leaves responseCode at 0 and the body null, so the null check alone
        // keeps parsing from running after a failure.
        if (ApiUtils.getInstance().isSuccessCode(responseCode) && rawLastPlayedBody != null) {
            AttachmentLastPlayed lastPlayed = sharedParser.parseAttachmentLastPlayed(rawLastPlayedBody);
            if (lastPlayed != null) {
                singleUseDownloadUrl = lastPlayed.getLastPlayedOn();
            }
        }
        return singleUseDownloadUrl;
    }


    /**
     * Unlike update and delete, the caller supplies the full URL here rather than having it built
     * from an attachment link. The success and error wrapping work the same way as in
     * updateAttachment.
     */
    @Override
    public ApiResponseWrapper createAttachment(Context context, String url, AttachmentParams attachmentParams) {
        ApiResponseWrapper responseWrapper = null;
        try {
            String json = sharedParser.serializeAttachmentParams(attachmentParams);
            String contentType = "application/json";
            String acceptHeader = contentType;
            ApiResponseWithStatus postResponse = apiClient.post(context, url, json, contentType, acceptHeader);
            if (ApiUtils.getInstance().isSuccessCode(postResponse.responseCode)) {
                Attachment newAttachment = null;
                String responseData = postResponse.responseData;
                if (responseData != null) {
                    newAttachment = sharedParser.parseAttachment(responseData);
                }
                responseWrapper = new ApiResponseWrapper(postResponse.responseCode, newAttachment);
            } else {
                responseWrapper = new ApiResponseWrapper(postResponse.responseCode, postResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add attachment: " + e.getMessage(), e);
        }
        return responseWrapper;
    }

    /**
     * The wrapper carries only the status code; any response body from the DELETE is dropped.
     */
    @Override
    public ApiResponseWrapper deleteAttachment(Context context, Attachment attachment) {
        ApiResponseWrapper responseWrapper = null;
        try {
            String url = AttachmentApiConstants.getBaseUrl() + attachment.getApiLink();
            ApiResponseWithStatus deleteResponse = apiClient.delete(context, url);
            responseWrapper = new ApiResponseWrapper(deleteResponse.responseCode, null);
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete attachment: " + e.getMessage(), e);
        }
        return responseWrapper;
    }

    /**
     * Reads the name and MIME type from the content Uri through FileUtils. If no metadata is
     * found, no request is sent and null is returned. The upload goes to the files endpoint as the
     * multipart field "file", and progress is reported through the listener.
     */
    @Override
    public File uploadAttachmentFile(Context ctx, Uri data, String displayName, FileTransferProgressListener listener)  {
        File uploadedFile = null;
        try {
            FileMetaData fileMetaData = FileUtils.getFileMetaData(ctx, data);
            if (fileMetaData != null) {
                String contentName = displayName;
                // A null or empty display name falls back to the name in the metadata. For
                // example, an empty string becomes fileMetaData.name, while "notes.pdf" is sent
                // unchanged.
                if (TextUtils.isEmpty(displayName)) {
                    contentName = fileMetaData.name;
                }
                String url = String.format(Locale.US, ApiConstants.getFilesUrl());
                ApiResponseWithStatus uploadResponse = apiClient.uploadFile(ctx, url, data, "file", contentName, fileMetaData.mimeType, listener);
                if (ApiUtils.getInstance().isSuccessCode(uploadResponse.responseCode)) {
                    BaseModelContainer<File> fileContainer = sharedParser.parseFileContainer(uploadResponse.responseData);
                    // The result is kept only if the container holds exactly one File; an empty or
                    // multi-item reply yields null even when the status was a success.
                    if (fileContainer != null && fileContainer.getDataItemList().size() == 1) {
                        uploadedFile = fileContainer.getDataItemList().get(0);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to upload file: " + e.getMessage(), e);
        }
        return uploadedFile;
    }


    /**
     * Chooses the "/preview" action when the attachment reports a preview and "/open" otherwise.
     * It posts empty JSON there and parses the reply into an AttachmentActivity. That parse runs
     * outside the try block, so parser exceptions reach the caller.
     */
    @Override
    public AttachmentActivity getAttachmentActivity(Context ctx, Attachment attachment) {
        AttachmentActivity attachmentActivity = null;
        String rawLastPlayedBody = null;
        int responseCode = 0;
        try {
            String type = attachment.isHasPreview() ? "/preview" : "/open";
            String url = AttachmentApiConstants.getBaseUrl() + attachment.getApiLink() + type;
            ApiResponseWithStatus getResponse = apiClient.post(ctx, url, ApiUtils.getInstance().getEmptyJson(), "application/json", "application/json");
            rawLastPlayedBody = getResponse.responseData;
            responseCode = getResponse.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get attachment activity: " + e.getMessage(), e);
        }
        if (ApiUtils.getInstance().isSuccessCode(responseCode) && rawLastPlayedBody != null) {
            attachmentActivity = sharedParser.parseAttachmentActivity(rawLastPlayedBody);
        }
        return attachmentActivity;
    }
}
