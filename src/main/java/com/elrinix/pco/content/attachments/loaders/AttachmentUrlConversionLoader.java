/*
 * Returns a copy of an attachment whose URL can be rewritten in two optional steps on the loader's
 * background thread. The URL is first resolved through the attachment API helper, then signed with
 * the request signer. loadInBackground sets the new URL only on the clone.
 */
package com.elrinix.pco.content.attachments.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.Attachment;

public class AttachmentUrlConversionLoader extends AsyncTaskLoaderBase<Attachment> {

    private Attachment attachment;

    private boolean shouldConvertUrl;

    private boolean shouldSignUrl;

    private RequestSigner requestSigner;

    private AttachmentApi attachmentApi = ApiFactory.getInstance().getAttachmentApi();

    public AttachmentUrlConversionLoader(Context context, RequestSigner requestSigner, Attachment attachment, boolean shouldConvertUrl, boolean shouldSignUrl) {
        super(context);
        this.requestSigner = requestSigner;
        this.attachment = attachment;
        this.shouldConvertUrl = shouldConvertUrl;
        this.shouldSignUrl = shouldSignUrl;
    }

    /**
     * Left empty because this loader watches no content.
     */
    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
    }

    @Override
    protected void onReleaseResources(Attachment attachment) {
    }

    @Override
    public Attachment loadInBackground() {
        // Working on a clone leaves the URL on the caller's attachment as it was.
        Attachment result = attachment.clone();
        try {
            String attachmentUrl = result.getUrl();
            if (shouldConvertUrl) {
                // Conversion starts from the original attachment. The signing step below works on
                // whatever URL this returns, so with both flags set it is the converted URL that
                // gets signed.
                attachmentUrl = ApiUtils.getInstance().getAttachmentUrl(attachment, attachmentApi, getContext());
            }
            if (shouldSignUrl) {
                attachmentUrl = requestSigner.signUrl(attachmentUrl, getContext());
            }
            // This line runs only once both steps have finished. If signing throws after a
            // successful conversion, the converted URL is discarded too.
            result.setUrl(attachmentUrl);
        } catch (Exception e) {
            // On failure the copy keeps its original URL
        }
        return result;
    }
}
