/*
 * Queues a download of an attachment's URL into the public Downloads directory through the system
 * DownloadManager, on a background thread, and returns the DownloadManager id. The result is null
 * when external storage is not mounted, or when building or queuing the request throws. In that
 * case the error is only logged.
 */
package com.elrinix.pco.content.attachments.loaders;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.Attachment;

public class InitiateAttachmentDownloadLoader extends AsyncTaskLoaderBase<Long> {

    public static final String TAG = InitiateAttachmentDownloadLoader.class.getSimpleName();

    private Attachment attachment;

    public InitiateAttachmentDownloadLoader(Context context, Attachment attachment) {
        super(context);
        this.attachment = attachment;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
    }

    @Override
    protected void onReleaseResources(Long id) {
    }

    @Override
    public Long loadInBackground() {
        String sdCardState = Environment.getExternalStorageState();
        Long downloadId = null;
        // Any storage state other than MEDIA_MOUNTED, including a read-only mount, skips the
        // download entirely.
        if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // Replaces each character other than letters, digits, space, parentheses, dot and
                // hyphen with an underscore, so "a/b:c.pdf" becomes "a_b_c.pdf". The unchanged
                // name is still used for title and description. A null filename throws here and is
                // caught below.
                String sanitizedFilename = attachment.getFilename().replaceAll("[^ ()a-zA-Z0-9.-]", "_");
                DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(attachment.getUrl()));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, sanitizedFilename);
                request.setTitle(attachment.getFilename());
                request.setDescription(attachment.getFilename());
                // A null type and the generic application/octet-stream type are both left off the
                // request, so DownloadManager decides the type itself.
                if (attachment.getContentType() != null) {
                    if (!attachment.getContentType().equals("application/octet-stream")) {
                        request.setMimeType(attachment.getContentType());
                    }
                }
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // enqueue returns the id that DownloadManagerItemLoader takes as its input.
                downloadId = downloadManager.enqueue(request);
            } catch (Exception e) {
                Log.e(TAG, "Error initiating attachment download: " + e.getMessage());
            }
        }
        return downloadId;
    }
}
