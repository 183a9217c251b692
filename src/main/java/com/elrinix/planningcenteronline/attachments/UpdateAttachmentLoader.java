/*
 * Background loader that sends an attachment update and returns the response code, or null when
 * there was no wrapper or the call threw. On a successful response, the attachment it returns is
 * saved through the data helper so local data matches the server. onReleaseResources and
 * registerContentObserver do nothing, since an Integer result needs no release and no content is
 * observed.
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
import com.elrinix.pco.models.AttachmentParams;

public class UpdateAttachmentLoader extends AsyncTaskLoaderBase<Integer> {

    private static final String TAG = DeleteAttachmentLoader.class.getSimpleName();

    private Attachment attachment;
    private AttachmentParams params;
    private AttachmentApi api;
    private AttachmentsDataHelper dataHelper;

    public UpdateAttachmentLoader(Context context,
                                  Attachment attachment,
                                  AttachmentParams params,
                                  AttachmentApi api,
                                  AttachmentsDataHelper dataHelper) {
        super(context);
        this.attachment = attachment;
        this.params = params;
        this.api = api;
        this.dataHelper = dataHelper;
    }

    @Override
    public Integer loadInBackground() {
        Integer rc = null;
        try {
            ApiResponseWrapper wrapper
                    = api.updateAttachment(getContext(), attachment, params);
            if (wrapper != null) {
                rc = wrapper.responseCode;
            }
            // Saving happens only on success; a failed response still returns its code to the
            // caller.
            if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                if (wrapper != null && dataHelper != null) {
                    dataHelper.saveAttachment((Attachment) wrapper.responseData, getContext());
                }
            }
        } catch (Exception e) {
            // Any exception is logged and turned into a null result, which the calling activity
            // treats as failure.
            Log.e(TAG, "Error updating attachment: " + e);
            rc = null;
        }
        return rc;
    }

    @Override
    protected void onReleaseResources(Integer result) {

    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {

    }
}
