/*
 * Builds a FileMetaData (display name, MIME type, size) for a Uri, using the content resolver for
 * "content" Uris and the file system for "file" Uris. Any other scheme, a null Uri, an empty query
 * result or any exception yields null, so callers must check the result.
 */
package com.elrinix.pco.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.elrinix.pco.models.FileMetaData;

import java.io.File;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static FileMetaData getFileMetaData(Context context, Uri uri) {
        FileMetaData fileMetaData = null;

        try {
            if (uri != null) {
                // Only "content" and "file" schemes are handled
                if ("content".equals(uri.getScheme())) {
                    // A null projection returns every column, so both OpenableColumns looked up
                    // below are present when the provider supplies them.
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    try {
                    if (cursor != null && cursor.moveToFirst()) {
                        // A missing column throws IllegalArgumentException here, which the outer
                        // catch logs, and the method then returns null.
                        int nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                        String name = cursor.getString(nameIndex);
                        long size = cursor.getLong(sizeIndex);
                        String mimeType = context.getContentResolver().getType(uri);
                        // With no display name, the last path segment is used and an extension
                        // taken from the MIME type is added, e.g. segment "42" with "image/png"
                        // gives "42.png".
                        if (name == null) {
                            name = uri.getLastPathSegment();
                            if (mimeType != null) {
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (!TextUtils.isEmpty(extension)) {
                                    name +=  "." + extension;
                                }
                            }
                        }
                        fileMetaData = new FileMetaData(name, mimeType, size);
                    }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if ("file".equals(uri.getScheme())) {
                    File file = new File(uri.getPath());
                    String name = file.getName();
                    // File.length() gives 0 for a missing file, so such a Uri still yields
                    // metadata with size 0.
                    long size = file.length();
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    // The extension is lowercased first, so "PHOTO.JPG" is looked up as "jpg".
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    fileMetaData = new FileMetaData(name, mimeType, size);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error executing request to get file metadata: " + ex.getMessage(), ex);
        }

        return fileMetaData;
    }
}
