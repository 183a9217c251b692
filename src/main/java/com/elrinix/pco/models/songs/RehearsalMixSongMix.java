/*
 * Describes one mix of a rehearsal-mix song: a numeric key id plus key, original song, part,
 * preview URL and range strings. It is parcelled so it can travel inside RehearsalMixSong's typed
 * list. The Parcel constructor and writeToParcel share one fixed order: keyId first as an int,
 * then the five strings.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

public class RehearsalMixSongMix implements Parcelable{

    public static final String TRUE_VALUE = "True";

    /**
     * RehearsalMixSong uses this when reading its mixes list, so it must stay consistent with
     * writeToParcel here.
     */
    public static final Creator<RehearsalMixSongMix> CREATOR = new Creator<RehearsalMixSongMix>() {
        @Override
        public RehearsalMixSongMix createFromParcel(Parcel source) {
            return new RehearsalMixSongMix(source);
        }

        @Override
        public RehearsalMixSongMix[] newArray(int size) {
            return new RehearsalMixSongMix[size];
        }
    };
    /**
     * Primitive int, so it defaults to 0 when not set, while the string fields default to null.
     */
    private int keyId;
    private String key;
    private String originalSong;
    private String part;
    private String previewUpUrl;
    private String range;

    public RehearsalMixSongMix(){}

    /**
     * Reads in the exact order writeToParcel writes. Changing one side alone misaligns every later
     * field, so, for example, part would receive originalSong's text.
     */
    private RehearsalMixSongMix(Parcel in) {
        this();

        keyId = in.readInt();
        key = in.readString();
        originalSong = in.readString();
        part = in.readString();
        previewUpUrl = in.readString();
        range = in.readString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getOriginalSong() {
        return originalSong;
    }

    public void setOriginalSong(String originalSong) {
        this.originalSong = originalSong;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getPreviewUpUrl() {
        return previewUpUrl;
    }

    public void setPreviewUpUrl(String previewUpUrl) {
        this.previewUpUrl = previewUpUrl;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    @Override
    public String toString() {
        return "RehearsalMixSongMix{" +
                "keyId=" + keyId +
                ", key='" + key + '\'' +
                ", originalSong='" + originalSong + '\'' +
                ", part='" + part + '\'' +
                ", previewUpUrl='" + previewUpUrl + '\'' +
                ", range='" + range + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field is written once, keyId as an int and the rest as strings, in the order the Parcel
     * constructor reads them; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyId);
        dest.writeString(key);
        dest.writeString(originalSong);
        dest.writeString(part);
        dest.writeString(previewUpUrl);
        dest.writeString(range);
    }
}
