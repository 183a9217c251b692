/*
 * Holds one audio cache record (key, entry name, size with its unit, and expiry time) as a mutable
 * bean that can travel through an Android Parcel. FileBasedAudioAttachmentCache.cursorToEntry
 * fills the key, the stored attachment filename as entry name, and the expiry in milliseconds from
 * its table row. Size and sizeUnit are not filled there, so they stay 0 and null unless a caller
 * sets them.
 */
package com.elrinix.pco.api.organization;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheEntry implements Parcelable {

    private String cacheKey;
    private String entryName;
    private long size;
    private long expiresAt;
    private String sizeUnit;

    public String getCacheKey() {
        return cacheKey;
    }

    public String getEntryName() {
        return entryName;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getSize() {
        return size;
    }

    public String getSizeUnit() {
        return sizeUnit;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public String toString() {
        return "CacheEntry{" +
                "cacheKey='" + cacheKey + '\'' +
                ", entryName='" + entryName + '\'' +
                ", size=" + size +
                ", expiresAt=" + expiresAt +
                ", sizeUnit='" + sizeUnit + '\'' +
                '}';
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeUnit(String sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    /**
     * Fields are written in a fixed order: key, name, size, expiry, unit. The Parcel constructor
     * must read them back in the same order and with the same types, or values land in the wrong
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cacheKey);
        dest.writeString(entryName);
        dest.writeLong(size);
        dest.writeLong(expiresAt);
        dest.writeString(sizeUnit);
    }

    public CacheEntry() {}

    /**
     * Used only by CREATOR; it mirrors the write order in writeToParcel.
     */
    private CacheEntry(Parcel in) {
        this();
        cacheKey = in.readString();
        entryName = in.readString();
        size = in.readLong();
        expiresAt = in.readLong();
        sizeUnit = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances. newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<CacheEntry> CREATOR = new Parcelable.Creator<CacheEntry>() {
        public CacheEntry createFromParcel(Parcel in) {
            return new CacheEntry(in);
        }

        public CacheEntry[] newArray(int size) {
            return new CacheEntry[size];
        }
    };
}
