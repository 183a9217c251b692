/*
 * Parcelable pair of a media type string and a count, with no BaseModel parent or id. The Parcel
 * form is the string followed by the int, and the private Parcel constructor reads them back in
 * that order.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaType  implements Parcelable {

    private String mediaType;
    private int count;

    public MediaType() {

    }

    public int getCount() {
        return count;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String toString() {
        return "MediaType [mediaType=" + mediaType + ", count=" + count + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order, string then int, must match the reads in the Parcel constructor.
        out.writeString(mediaType);
        out.writeInt(count);
    }

    public static final Parcelable.Creator<MediaType> CREATOR
            = new Parcelable.Creator<MediaType>() {
        public MediaType createFromParcel(Parcel in) {
            return new MediaType(in);
        }

        public MediaType[] newArray(int size) {
            return new MediaType[size];
        }
    };

    /**
     * Reads mediaType before count, mirroring writeToParcel; swapping them would misread the
     * stream.
     */
    private MediaType(Parcel in) {
        this();
        mediaType = in.readString();
        count = in.readInt();
    }

}
