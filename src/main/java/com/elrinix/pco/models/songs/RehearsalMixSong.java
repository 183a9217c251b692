/*
 * Holds one rehearsal-mix song record (metadata strings, an int CCLI number, a list of
 * RehearsalMixSongMix entries and a full sequence string) that can be passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order, because Parcel reads are positional. The string id is stored
 * locally and also handed to BaseModel through setId, and isValid looks only at that local copy.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class RehearsalMixSong extends BaseModel implements Parcelable{

    /**
     * Android finds this field by name when unparcelling, and each instance is rebuilt through the
     * private Parcel constructor.
     */
    public static final Creator<RehearsalMixSong> CREATOR = new Creator<RehearsalMixSong>() {
        @Override
        public RehearsalMixSong createFromParcel(Parcel source) {
            return new RehearsalMixSong(source);
        }

        @Override
        public RehearsalMixSong[] newArray(int size) {
            return new RehearsalMixSong[size];
        }
    };

    /**
     * Local copy of the id given to setId; getId and isValid read this field rather than asking
     * the base class.
     */
    private String id;
    private String type;
    private String album;
    private String author;
    private String bpm;
    /**
     * Primitive int, so it reads 0 until set, unlike the string fields which stay null.
     */
    private int ccliNumber;
    private String isrc;
    private String length;

    private String meter;
    private String previewUrl;
    private String sequence;
    private String thumbnail;
    private String title;


    /**
     * Starts as an empty list so getMixes and readTypedList have a target without a null check;
     * setMixes can replace it, including with null.
     */
    private List<RehearsalMixSongMix> mixes = new ArrayList<>();

    private String sequenceFull;

    public RehearsalMixSong(){}

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on only one side
     * shifts every later read, for example putting sequenceFull's text into mixes.
     */
    private RehearsalMixSong(Parcel in) {
        this();

        id = in.readString();
        type = in.readString();
        album = in.readString();
        author = in.readString();
        bpm = in.readString();
        ccliNumber = in.readInt();
        isrc = in.readString();
        length = in.readString();
        meter = in.readString();
        previewUrl = in.readString();
        sequence = in.readString();
        thumbnail = in.readString();
        title = in.readString();
        // Fills the list created by the field initializer, rebuilding each element through the mix
        // class's CREATOR.
        in.readTypedList(mixes, RehearsalMixSongMix.CREATOR);
        sequenceFull = in.readString();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reports to BaseModel callers that this model's identifier is textual, matching the String
     * setId override below.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Stores the id both in the base class and in the local field so the two stay in step;
     * assigning the field alone would skip the base class.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Ignores the parent, so this model keeps no link to one, unlike Song, which takes its
     * organization id from the parent.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBpm() {
        return bpm;
    }

    public void setBpm(String bpm) {
        this.bpm = bpm;
    }

    public int getCcliNumber() {
        return ccliNumber;
    }

    public void setCcliNumber(int ccliNumber) {
        this.ccliNumber = ccliNumber;
    }

    public String getIsrc() {
        return isrc;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getMeter() {
        return meter;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in later parcelling
     * and toString.
     */
    public List<RehearsalMixSongMix> getMixes() {
        return mixes;
    }

    public void setMixes(List<RehearsalMixSongMix> mixes) {
        this.mixes = mixes;
    }

    public String getSequenceFull() {
        return sequenceFull;
    }

    public void setSequenceFull(String sequenceFull) {
        this.sequenceFull = sequenceFull;
    }

    public String getId() {
        return id;
    }

    /**
     * TextUtils.isEmpty treats null and zero-length strings alike, so a song whose id was never
     * set counts as invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    @Override
    public String toString() {
        return "RehearsalMixSong{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", album='" + album + '\'' +
                ", author='" + author + '\'' +
                ", bpm='" + bpm + '\'' +
                ", ccliNumber=" + ccliNumber +
                ", isrc='" + isrc + '\'' +
                ", length='" + length + '\'' +
                ", meter='" + meter + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", sequence='" + sequence + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", title='" + title + '\'' +
                ", mixes=" + mixes +
                ", sequenceFull='" + sequenceFull + '\'' +
                '}';
    }

    /**
     * Zero means the parcelled data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted. ccliNumber goes out as an int, and mixes as a typed list in which
     * each RehearsalMixSongMix writes its own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(album);
        dest.writeString(author);
        dest.writeString(bpm);
        dest.writeInt(ccliNumber);
        dest.writeString(isrc);
        dest.writeString(length);
        dest.writeString(meter);
        dest.writeString(previewUrl);
        dest.writeString(sequence);
        dest.writeString(thumbnail);
        dest.writeString(title);
        dest.writeTypedList(mixes);
        dest.writeString(sequenceFull);
    }
}
