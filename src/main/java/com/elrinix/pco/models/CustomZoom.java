/*
 * Mutable Parcelable value holding a horizontal and a vertical offset, a zoom factor, an aspect
 * ratio and a type string. A new instance starts with every float at zero and type null. The
 * parcel form is four floats followed by the string, written and read in the same order.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomZoom implements Parcelable {


    private float offsetX;
    private float offsetY;
    private float zoom;
    private float aspectRatio;
    private String type;

    /**
     * Only stored here; nothing in this class relates the aspect ratio to the offsets or the zoom.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public String getType() {
        return type;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getZoom() {
        return zoom;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CustomZoom [offsetX=" + offsetX + ", offsetY=" + offsetY
                + ", zoom=" + zoom + ", aspectRatio=" + aspectRatio + ", type="
                + type + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order offsetX, offsetY, zoom, aspectRatio, type must match the private parcel
        // constructor. Floats carry no tags, so a swap would silently exchange values.
        out.writeFloat(offsetX);
        out.writeFloat(offsetY);
        out.writeFloat(zoom);
        out.writeFloat(aspectRatio);
        out.writeString(type);
    }

    private CustomZoom(Parcel in) {
        // Delegates to the empty public constructor, then overwrites every field from the parcel.
        this();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        zoom = in.readFloat();
        aspectRatio = in.readFloat();
        type = in.readString();
    }

    public CustomZoom() {
    }

    public static final Parcelable.Creator<CustomZoom> CREATOR = new Parcelable.Creator<CustomZoom>() {
        public CustomZoom createFromParcel(Parcel in) {
            return new CustomZoom(in);
        }

        public CustomZoom[] newArray(int size) {
            return new CustomZoom[size];
        }
    };
}
