/*
 * Immutable carrier for the four string values of an add-attachment request: an upload identifier,
 * a file name, a remote link and a page order. Instances cross Android component boundaries as a
 * Parcelable, so writeToParcel and the CREATOR must handle the four strings in the same order.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Properties used to construct data fields for an AddAttachment request
 */
public class AttachmentParams implements Parcelable {
    public final String fileUploadIdentifier;
    public final String filename;
    public final String remoteLink;
    public final String pageOrder;

    public AttachmentParams(String fileUploadIdentifier, String filename, String remoteLink, String pageOrder) {
        this.fileUploadIdentifier = fileUploadIdentifier;
        this.filename = filename;
        this.remoteLink = remoteLink;
        this.pageOrder = pageOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AddAttachmentParams{" +
                "fileUploadIdentifier='" + fileUploadIdentifier + '\'' +
                ", filename='" + filename + '\'' +
                ", remoteLink='" + remoteLink + '\'' +
                ", pageOrder='" + pageOrder + '\'' +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is upload identifier, file name, remote link, page order.
        // createFromParcel reads back in exactly this sequence, so reordering either side silently
        // swaps values. Parcel string writes accept null.
        dest.writeString(fileUploadIdentifier);
        dest.writeString(filename);
        dest.writeString(remoteLink);
        dest.writeString(pageOrder);
    }

    public static final Parcelable.Creator<AttachmentParams> CREATOR = new Parcelable.Creator<AttachmentParams>() {


        @Override
        public AttachmentParams createFromParcel(Parcel source) {
            // The strings are read into locals first so that the public constructor, which assigns
            // the final fields, builds the result.
            String fileUploadIdentifier = source.readString();
            String filename = source.readString();
            String remoteLink = source.readString();
            String pageOrder = source.readString();
            return new AttachmentParams(fileUploadIdentifier, filename, remoteLink, pageOrder);
        }

        @Override
        public AttachmentParams[] newArray(int size) {
            return new AttachmentParams[size];
        }
    };


}
