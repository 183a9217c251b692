/*
 * Reads a file's metadata in the background through FileUtils.getFileMetaData, for the uri given
 * at construction; it registers no observer and releases nothing.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.FileMetaData;
import com.elrinix.pco.utils.FileUtils;

/**
 * Loads the metadata of the file at the given uri.
 */
public class FileMetadataLoader extends AsyncTaskLoaderBase<FileMetaData> {

    private Uri uri;

    public FileMetadataLoader(Context context, Uri fileUri) {
        super(context);
        uri = fileUri;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public FileMetaData loadInBackground() {
        // Returns whatever FileUtils produces for the uri, null included, with no further checks.
        return FileUtils.getFileMetaData(getContext(), uri);
    }

    @Override
    protected void onReleaseResources(FileMetaData data) {
    }
}
