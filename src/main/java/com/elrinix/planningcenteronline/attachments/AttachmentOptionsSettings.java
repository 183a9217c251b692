/*
 * Carries five on/off flags, one per attachment option, that the options dialog uses to show or
 * hide each row, and lets them travel in a fragment arguments bundle as a Parcelable.
 * writeToParcel stores each flag as one byte, 1 or 0, and CREATOR reads five bytes back into the
 * constructor in the same order, so the flag order in both places must stay aligned.
 */
package com.elrinix.planningcenteronline.attachments;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentOptionsSettings implements Parcelable {

    public final boolean showViewFile;
    public final boolean showChooseFile;
    public final boolean showTakePhoto;
    public final boolean showChoosePhoto;

    public final boolean showLinkFile;

    public AttachmentOptionsSettings(boolean showViewFile,
                                     boolean showChooseFile,
                                     boolean showTakePhoto,
                                     boolean showChoosePhoto,
                                     boolean showLinkFile) {
        this.showViewFile = showViewFile;
        this.showChooseFile = showChooseFile;
        this.showTakePhoto = showTakePhoto;
        this.showChoosePhoto = showChoosePhoto;
        this.showLinkFile = showLinkFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (showViewFile ? 1 : 0));
        dest.writeByte((byte) (showChooseFile ? 1 : 0));
        dest.writeByte((byte) (showTakePhoto ? 1 : 0));
        dest.writeByte((byte) (showChoosePhoto ? 1 : 0));
        dest.writeByte((byte) (showLinkFile ? 1 : 0));
    }

    public static final Parcelable.Creator<AttachmentOptionsSettings> CREATOR = new Parcelable.Creator<AttachmentOptionsSettings>() {
        @Override
        public AttachmentOptionsSettings createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the five reads map to the constructor
            // parameters in write order; any byte other than 1 reads as false.
            return new AttachmentOptionsSettings(source.readByte() == 1 ? true : false, source.readByte() == 1 ? true : false, source.readByte() == 1 ? true : false, source.readByte() == 1 ? true : false, source.readByte() == 1 ? true : false);
        }

        @Override
        public AttachmentOptionsSettings[] newArray(int size) {
            return new AttachmentOptionsSettings[size];
        }
    };

    @Override
    public String toString() {
        return "AttachmentOptionsSettings{" +
                "showViewFile=" + showViewFile +
                ", showChooseFile=" + showChooseFile +
                ", showTakePhoto=" + showTakePhoto +
                ", showChoosePhoto=" + showChoosePhoto +
                ", showLinkFile=" + showLinkFile +
                '}';
    }
}
