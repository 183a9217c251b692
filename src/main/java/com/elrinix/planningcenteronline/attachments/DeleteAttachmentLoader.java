/*
 * Runs the attachment delete off the main thread and returns the server response code. The API
 * call comes first. The local copy is removed through the data helper only when the response
 * counts as a success, so a failed server delete leaves local data as it was.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

public class DeleteAttachmentLoader extends AsyncTaskLoaderBase<Integer> {

    private static final String TAG = DeleteAttachmentLoader.class.getSimpleName();

    private AttachmentApi attachmentApi;

    private AttachmentsDataHelper dataHelper;

    private Attachment attachment;

    public DeleteAttachmentLoader(Context context, Attachment attachment, AttachmentApi attachmentApi, AttachmentsDataHelper dataHelper) {
        super(context);
        this.attachment = attachment;
        this.attachmentApi = attachmentApi;
        this.dataHelper = dataHelper;
    }

    /**
     * No observer is registered, so the loader never reloads on its own when content changes.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {

    }

    @Override
    public Integer loadInBackground() {
        Integer responseCode = null;
        try {
            ApiResponseWrapper wrapper = attachmentApi.deleteAttachment(getContext(), attachment);
            if (wrapper != null) {
                // Recorded before the success check, so the caller also gets the server's code
                // when the delete fails.
                responseCode = wrapper.responseCode;
            }
            if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                if (dataHelper != null) {
                    dataHelper.deleteAttachment(attachment.getId(), getContext());
                }
            }
        }
        catch (Exception e) {
            // Exceptions are logged, not rethrown. If the local delete throws after a successful
            // call, the code already recorded is still returned.
            Log.e(TAG, "Error deleting attachment: " + e);
        }
        return responseCode;
    }

    @Override
    protected void onReleaseResources(Integer data) {

    }
}
