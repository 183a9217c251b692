/*
 * Describes where an attachment's file comes from: either a local content Uri (type "file") or a
 * remote URL with a display name (type "link"). The no-arg constructor is private, so instances
 * come only from the static factories or from a Parcel. The object travels between components as a
 * Parcelable. Static helpers check strings for presence and against the attachment remote-link
 * pattern, and derive a file name from a URL.
 */
package com.elrinix.planningcenteronline.attachments;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.Attachment;

public class FileSourceInfo implements Parcelable {

    /**
     * Set to "file" by fromUri and "link" by fromLink; create stores whatever string it is given.
     */
    public String sourceType;
    public Uri uri;
    public String url;
    public String fileName;

    public static FileSourceInfo fromUri(Uri uri) {
        FileSourceInfo fileInfo = new FileSourceInfo();
        fileInfo.sourceType = "file";
        fileInfo.uri = uri;
        return fileInfo;
    }

    public static FileSourceInfo fromLink(String url, String fileName) {
        FileSourceInfo fileInfo = new FileSourceInfo();
        fileInfo.sourceType = "link";
        fileInfo.url = url;
        fileInfo.fileName = fileName;
        return fileInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies field by field, so the copy refers to the same Uri instance as the original.
     */
    public static FileSourceInfo copy(FileSourceInfo original) {
        return create(
                original.sourceType,
                original.uri,
                original.url,
                original.fileName);
    }

    public static FileSourceInfo create(String sourceType, Uri uri, String url, String fileName) {
        FileSourceInfo fileInfo = new FileSourceInfo();
        fileInfo.sourceType = sourceType;
        fileInfo.uri = uri;
        fileInfo.url = url;
        fileInfo.fileName = fileName;
        return fileInfo;
    }

    /**
     * Returns the last path segment of input that passes isRemoteLink. A link ending in
     * "/docs/report.pdf" gives "report.pdf"; null, empty or non-matching input gives null.
     */
    public static String getFileNameFromUrl(String urlString) {
        String result = null;
        if (isRemoteLink(urlString)) {
            Uri uri = Uri.parse(urlString);
            result = uri.getLastPathSegment();
        }
        return result;
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isRemoteLink(String url) {
        return isPresent(url) && Attachment.REMOTE_LINK_PATTERN.matcher(url).matches();
    }

    public static boolean isPresent(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Takes the text after the last dot, so "archive.tar.gz" gives "gz". A name without a dot, or
     * a null name, gives "".
     */
    public String getExtension() {
        String extension = "";
        if (fileName != null) {
            int lastDotPos = fileName.lastIndexOf(".");
            if (lastDotPos >= 0) {
                extension = fileName.substring(lastDotPos + 1);
            }
        }
        return extension;
    }

    /**
     * Keeps the text before the last dot, so "archive.tar.gz" gives "archive.tar". A name without
     * a dot is returned whole, and a null name gives "".
     */
    public String getBaseName() {
        String baseName;
        if (fileName != null) {
            int lastDotPos = fileName.lastIndexOf(".");
            if (lastDotPos >= 0) {
                baseName = fileName.substring(0, lastDotPos);
            } else {
                baseName = fileName;
            }
        } else {
            baseName = "";
        }
        return baseName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this same order, so any change must be
        // made on both sides.
        dest.writeString(sourceType);
        dest.writeParcelable(uri, flags);
        dest.writeString(url);
        dest.writeString(fileName);
    }

    private FileSourceInfo() {
    }

    private FileSourceInfo(Parcel in) {
        this();
        sourceType = in.readString();
        uri = in.readParcelable(FileSourceInfo.class.getClassLoader());
        url = in.readString();
        fileName = in.readString();
    }

    public static final Parcelable.Creator<FileSourceInfo> CREATOR = new Creator<FileSourceInfo>() {
        @Override
        public FileSourceInfo createFromParcel(Parcel source) {
            return new FileSourceInfo(source);
        }

        @Override
        public FileSourceInfo[] newArray(int size) {
            return new FileSourceInfo[size];
        }
    };
}
