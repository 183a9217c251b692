/*
 * Handles one file-add request at a time on the IntentService worker thread. It either uploads a
 * local file and then attaches the new server file to a song, arrangement, key or media item, or
 * attaches a web link directly. The destination chain from the intent becomes the owner's API URL,
 * and the create call goes to that URL plus "/attachments". Progress and outcome appear in
 * notifications keyed by a tag built from the source and the process timestamp. A successful
 * create is also saved through the shared attachments data helper.
 */
package com.elrinix.planningcenteronline.attachments;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.media.MediasApiConstants;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.songs.SongsApiConstants;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.ApiErrors;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentParams;
import com.elrinix.pco.models.File;
import com.elrinix.pco.models.FileMetaData;
import com.elrinix.pco.utils.FileUtils;

public class AddFileService extends IntentService {

    /**
     * Also passed to IntentService as the worker thread's name.
     */
    private static final String TAG = "AddFileService";

    private AttachmentApi attachmentApi;
    private AttachmentsDataHelper attachmentsDataHelper;

    /**
     * Both collaborators come from shared factories and are fetched once per service instance.
     */
    public AddFileService() {
        super(TAG);
        attachmentApi = ApiFactory.getInstance().getAttachmentApi();
        attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();
    }

    private void handleAddFileIntent(Intent intent) {
        String processTimestamp = intent.getStringExtra("PROCESS_TIMESTAMP");
        FileSourceInfo sourceInfo = intent.getParcelableExtra("file_source_info");
        FileDestinationInfo destinationInfo = intent.getParcelableExtra("file_destination_info");

        // Without both parcelables there is nothing to do, so the intent is dropped and no
        // notification is shown.
        if (destinationInfo == null || sourceInfo == null) {
            return;
        }

        String destinationUrl = buildDestinationUrl(destinationInfo);

        // Every notification call below receives this same tag, so progress, completion and error
        // share one notification tag.
        String notificationTag = AttachmentsUtils.getInstance().buildNotificationTag(
                "attachment_file_upload", sourceInfo.uri, sourceInfo.url, processTimestamp);
        Uri sourceUri = sourceInfo.uri;
        // A content URI means a real file must be uploaded first. Without one, the source is
        // treated as a link, and only its URL and name are sent.
        if (sourceUri != null) {
            String fileName = sourceInfo.fileName;
            // The size stays 0 when metadata can't be read. The intent's file name is kept unless
            // it is empty, in which case the metadata name replaces it.
            long fileSize = 0;
            FileMetaData fileMetaData = FileUtils.getFileMetaData(this, sourceUri);
            if (fileMetaData != null) {
                if (TextUtils.isEmpty(fileName)) {
                    fileName = fileMetaData.name;
                }
                fileSize = fileMetaData.size;
            }
            String subtitle = String.format(getString(R.string.add_file_uploading_subtitle), fileName);
            NotificationCompat.Builder notificationBuilder = AttachmentsUtils.getInstance().showUploadInProgress(
                    this, destinationInfo, notificationTag, subtitle, R.string.file_upload_notification_in_progress_text);

            // The listener receives the builder and tag of the notification just shown, plus
            // fileSize, and is passed into the upload call.
            NotificationBasedFileTransferProgressListener transferProgressListener = new NotificationBasedFileTransferProgressListener(
                    notificationBuilder, notificationTag, 500, fileSize, this);
            File newPcoFile = attachmentApi.uploadAttachmentFile(this ,sourceInfo.uri, fileName, transferProgressListener);
            // A null file means the upload itself failed, so no attachment is created, and the
            // error text refers to the upload rather than the add step.
            if (newPcoFile == null) {
                AttachmentsUtils.getInstance().notifyUploadError(this, destinationInfo, notificationTag, subtitle,
                        R.string.file_upload_notification_upload_error_text, null);
            } else {
                // After the upload, the notification is set back to the in-progress text while the
                // second request, which creates the attachment, runs.
                AttachmentsUtils.getInstance().showUploadInProgress(
                        this, destinationInfo, notificationTag, subtitle, R.string.file_upload_notification_in_progress_text);
                // The attachment refers to the uploaded file by its string id and reuses the
                // server-side name, with no URL.
                AttachmentParams linkParams = new AttachmentParams(newPcoFile.getStringId(), newPcoFile.getName(), null, null);
                ApiResponseWrapper response = attachmentApi.createAttachment(this, destinationUrl + "/attachments", linkParams);
                if (ApiUtils.getInstance().isSuccessWrapper(response)) {
                    AttachmentsUtils.getInstance().notifyUploadComplete(this, destinationInfo, notificationTag, subtitle);
                    // responseData is cast to Attachment, so a success wrapper must carry an
                    // Attachment.
                    attachmentsDataHelper.saveAttachment((Attachment)response.responseData, this);
                } else {
                    ApiErrors errors = ApiUtils.getInstance().parseApiErrors(response);
                    AttachmentsUtils.getInstance().notifyUploadError(this, destinationInfo, notificationTag, subtitle,
                            R.string.file_upload_notification_add_error_text, errors);

                }
            }
        } else {
            // Link path: a single request creates the attachment from the shared URL and name,
            // with no file id.
            String subtitle = String.format(getString(R.string.add_file_linking_subtitle), sourceInfo.fileName);
            AttachmentParams linkParams = new AttachmentParams(null, sourceInfo.fileName, sourceInfo.url, null);
            ApiResponseWrapper response = attachmentApi.createAttachment(this, destinationUrl + "/attachments", linkParams);
            if (ApiUtils.getInstance().isSuccessWrapper(response)) {
                AttachmentsUtils.getInstance().notifyUploadComplete(this, destinationInfo, notificationTag, subtitle);
                attachmentsDataHelper.saveAttachment((Attachment)response.responseData, this);
            } else {
                ApiErrors errors = ApiUtils.getInstance().parseApiErrors(response);
                AttachmentsUtils.getInstance().notifyUploadError(this, destinationInfo, notificationTag, subtitle,
                        R.string.file_upload_notification_add_error_text, errors);
            }
        }
    }

    /**
     * Builds the owner's URL from the destination chain. For "Song", up to two child levels are
     * read: song 5 with arrangement 7 and no key formats the arrangement detail URL with 5 and 7,
     * and a key child 3 switches to the key detail URL with 5, 7 and 3. "Media" uses its own id,
     * and any other type returns null.
     */
    private String buildDestinationUrl(FileDestinationInfo info) {
        String url = null;
        if ("Song".equals(info.type)) {
            FileDestinationInfo songInfo = info;
            FileDestinationInfo arrangementInfo = songInfo.child;
            if (arrangementInfo == null) {
                url = String.format(SongsApiConstants.getSongUrl(), Integer.valueOf(songInfo.id));
            } else {
                FileDestinationInfo keyInfo = arrangementInfo.child;
                if (keyInfo == null) {
                    url = String.format(SongsApiConstants.getArrangementDetailUrl(), Integer.valueOf(songInfo.id), Integer.valueOf(arrangementInfo.id));
                } else {
                    url = String.format(SongsApiConstants.getKeyDetailUrl(), Integer.valueOf(songInfo.id), Integer.valueOf(arrangementInfo.id), Integer.valueOf(keyInfo.id));
                }
            }
        } else if ("Media".equals(info.type)) {
            url = String.format(MediasApiConstants.mediaUrl(), Integer.valueOf(info.id));
        }

        return url;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only ACTION_ADD_FILE is handled; null intents and other actions are ignored.
            if ("ACTION_ADD_FILE".equals(action)) {
                handleAddFileIntent(intent);
            }
        }
    }
}
