/*
 * Declares the attachment operations the app calls against the organization API, each taking an
 * application Context: filtering a person's attachments for a plan, skip updates, activity lookup,
 * file upload with progress callbacks, create, update, delete and converted-URL lookup.
 * FileBasedAudioAttachmentCache passes an instance to ApiUtils when it resolves a download URL.
 */
package com.elrinix.pco.api.organization;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.AttachmentParams;
import com.elrinix.pco.models.File;

import java.util.List;

public interface AttachmentApi {

    List<Attachment> filterAttachments(Context applicationContext, int personId, List<Attachment> attachments, int planId);

    int updateAttachmentSkip(Context applicationContext, Attachment instance, boolean shouldSkip);

    AttachmentActivity getAttachmentActivity(Context applicationContext, Attachment instance);

    /**
     * The returned File is the com.elrinix.pco.models type, not java.io.File.
     */
    File uploadAttachmentFile(Context applicationContext, Uri fileUri, String name, FileTransferProgressListener listener);

    ApiResponseWrapper createAttachment(Context applicationContext, String url, AttachmentParams params);

    ApiResponseWrapper updateAttachment(Context applicationContext, Attachment instance, AttachmentParams params);

    ApiResponseWrapper deleteAttachment(Context applicationContext, Attachment attachment);

    String getConvertedUrl(Context applicationContext, Attachment instance);

}
