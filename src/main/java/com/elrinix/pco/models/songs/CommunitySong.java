/*
 * Holds a community catalog song: its title, authors, chord-sheet and lyrics flags, and a list of
 * CcliKey entries. It travels between Android components through a Parcel, where writeToParcel and
 * the private constructor share one field order and the keys are written as a typed list. setId
 * keeps this class's id equal to the BaseModel id, while setParent ignores its argument, so no
 * parent link is stored.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class CommunitySong extends BaseModel implements Parcelable {

    private String type;

    private int id;

    private String authors;

    /**
     * Starts as an empty list so the Parcel constructor can fill it in place; setCcliKeys may
     * replace it with any list, including null.
     */
    private List<CcliKey> ccliKeys = new ArrayList<>();

    private boolean hasChordSheet;

    private boolean hasLyrics;

    private String title;


    public CommunitySong() {

    }

    public String getAuthors() {
        return authors;
    }

    public List<CcliKey> getCcliKeys() {
        return ccliKeys;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isHasChordSheet() {
        return hasChordSheet;
    }

    public boolean isHasLyrics() {
        return hasLyrics;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public void setCcliKeys(List<CcliKey> ccliKeys) {
        this.ccliKeys = ccliKeys;
    }

    public void setHasChordSheet(boolean hasChordSheet) {
        this.hasChordSheet = hasChordSheet;
    }

    public void setHasLyrics(boolean hasLyrics) {
        this.hasLyrics = hasLyrics;
    }

    /**
     * Updates the BaseModel id and this class's own copy together; the Parcel constructor calls
     * this so both are set.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CommunitySong{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", authors='" + authors + '\'' +
                ", ccliKeys=" + ccliKeys +
                ", hasChordSheet=" + hasChordSheet +
                ", hasLyrics=" + hasLyrics +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format the Parcel constructor mirrors: type, id, authors, keys,
     * the two flags as bytes, and title last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.authors);
        dest.writeTypedList(this.ccliKeys);
        dest.writeByte(this.hasChordSheet ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasLyrics ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
    }

    /**
     * this() runs first so ccliKeys exists before readTypedList fills it. Each flag byte reads
     * back as true only when it equals 1.
     */
    private CommunitySong(Parcel in) {
        this();
        this.type = in.readString();
        setId(in.readInt());
        this.authors = in.readString();
        in.readTypedList(this.ccliKeys, CcliKey.CREATOR);
        this.hasChordSheet = in.readByte() == 1;
        this.hasLyrics = in.readByte() == 1;
        this.title = in.readString();
    }

    /**
     * Android uses this creator to rebuild CommunitySong instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CommunitySong> CREATOR = new Parcelable.Creator<CommunitySong>() {
        @Override
        public CommunitySong createFromParcel(Parcel source) {
            return new CommunitySong(source);
        }

        @Override
        public CommunitySong[] newArray(int size) {
            return new CommunitySong[size];
        }
    };
}
